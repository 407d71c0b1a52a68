/*
 * Carries a single Res status and nothing else.
 */
package com.lanravik.data;

public class HttpResult {

	public Res res;

}
