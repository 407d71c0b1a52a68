/*
 * Receives updates identified by an integer code with any payload object.
 */
package com.lanravik.imhereobdsmartbox.record.view;

public interface IObserver {
	void update(int what, Object object);
}
