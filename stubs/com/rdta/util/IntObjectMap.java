package com.rdta.util;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Stand-in for the com.rdta.util.IntObjectMap class, which no registry serves: a map from
 * int keys to values, backed here by a {@link TreeMap}. Only the members this project calls.
 *
 * @param <T> type of the values.
 */
public class IntObjectMap<T> {

	/** The entries, kept in key order. */
	private final TreeMap<Integer, T> m_map;

	/**
	 * Constructs an empty map.
	 */
	public IntObjectMap() {
		m_map = new TreeMap<Integer, T>();
	}

	/**
	 * Returns the value stored under the key.
	 *
	 * @param key the key.
	 * @return the value, or null if there is none.
	 */
	public T get(int key) {
		return m_map.get(key);
	}

	/**
	 * Stores a value under the key, replacing any earlier one.
	 *
	 * @param key the key.
	 * @param value the value.
	 * @return the value stored before, or null if there was none.
	 */
	public T put(int key, T value) {
		return m_map.put(key, value);
	}

	/**
	 * Returns the number of entries.
	 *
	 * @return the number of entries.
	 */
	public int size() {
		return m_map.size();
	}

	/**
	 * Returns an iterator over the values, in ascending key order.
	 *
	 * @return an iterator over the values.
	 */
	public Iterator<T> iterator() {
		return m_map.values().iterator();
	}
}
