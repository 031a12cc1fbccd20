/*
 * Chainable HashMap builder: put returns the builder, and build returns a copy, so later puts
 * never change maps already built.
 */
package com.drabeza.wp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Um MapBuilder para realizar build de {@link Map}
 */
public class MapBuilder<K , V> {

	private Map<K, V> map;

	public MapBuilder() {
		this.map = new HashMap<K, V>();
	}

	public MapBuilder(final int capacity) {
		this.map = new HashMap<K, V>(capacity);
	}

	public synchronized MapBuilder<K, V> put(final K k, final V v) {
		this.map.put(k, v);
		return this;
	}

	public synchronized Map<K, V> build() {
		return new HashMap<K, V>(this.map);
	}
}
