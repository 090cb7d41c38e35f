/*
 * An immutable pair: both fields are final and set once in the constructor. Either may be null,
 * since nothing checks them.
 */
package com.inet.base;

/**
 * A key with its value.
 */
public class SimpleKeyValue<K, V> {
    private final K key;
    private final V value;

    public SimpleKeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
