package com.jalnerex.readtxt.download;

import java.util.ArrayList;

/**
 * A growable list of download tasks, shared by the UI and the download threads (every call is synchronized).
 */
public class DynamicArray<T> {
	private final ArrayList<T> items = new ArrayList<T>();

	/** Appends at the end. */
	public synchronized void insert(T item) {
		items.add(item);
	}

	public synchronized int size() {
		return items.size();
	}

	public synchronized T getObjectAt(int index) {
		return items.get(index);
	}

	public synchronized void delete(int index) {
		items.remove(index);
	}

	/** Removes and returns the first item, or null when there is none. */
	public synchronized T poll() {
		return items.isEmpty() ? null : items.remove(0);
	}
}
