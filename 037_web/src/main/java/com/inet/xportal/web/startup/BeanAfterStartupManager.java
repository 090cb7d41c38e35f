/*
 * Holds a single shared registry from name to class in a concurrent map. bean() returns the live
 * map, so entries added through it are what existed, keySet and getClazz see.
 */
package com.inet.xportal.web.startup;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bean after run commands.
 *
 */
public enum BeanAfterStartupManager {
    INSTANCE;

    /**
     * Bean load after startup.
     */
    private final ConcurrentHashMap<String, Class<?>> instance = new ConcurrentHashMap();

    public ConcurrentHashMap<String, Class<?>> bean() {
        return instance;
    }

    public boolean existed() {
        return !instance.isEmpty();
    }

    public Set<String> keySet() {
        return instance.keySet();
    }

    public synchronized Class<?> getClazz(String name) {
        return instance.get(name);
    }
}
