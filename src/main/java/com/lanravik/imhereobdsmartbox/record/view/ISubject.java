/*
 * Keeps a set of IObserver listeners and broadcasts integer-coded updates with payloads to them.
 */
package com.lanravik.imhereobdsmartbox.record.view;

public interface ISubject {
	void registerObserver(IObserver observer);

	void removeObserver(IObserver observer);

	void removeAllObserver();

	void notifyObservers(int what, Object object);
}
