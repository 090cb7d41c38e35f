/*
 * Holds a single shared registry from name to class in a plain HashMap. bean() returns the live
 * map that existed, keySet and getClazz read, with no synchronization.
 */
package com.inet.xportal.web.startup;

import java.util.HashMap;
import java.util.Set;

/**
 * The commands to deregister some bean.
 *
 */
public enum BeanReleaseManager {
    INSTANCE;

    /**
     * Bean deregister.
     */
    private final HashMap<String, Class<?>> instance = new HashMap();

    public HashMap<String, Class<?>> bean() {
        return instance;
    }

    public boolean existed() {
        return !instance.isEmpty();
    }

    public Set<String> keySet() {
        return instance.keySet();
    }

    public Class<?> getClazz(String name) {
        return instance.get(name);
    }
}
