package com.inet.xportal.ejb;

/**
 * A named parameter of a named query: the parameter name and the value bound to it.
 */
public class SeachCriteria<V> {
	private final String name;
	private final V value;

	public SeachCriteria(String name, V value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public V getValue() {
		return value;
	}
}
