/*
 * Declares an empty class with no fields or methods.
 */
package com.zenvonex.http;

public class HttpConfig {

}
