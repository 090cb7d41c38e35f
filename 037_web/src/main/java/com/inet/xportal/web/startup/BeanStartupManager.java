package com.inet.xportal.web.startup;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The beans before install
 *
 */
public enum BeanStartupManager {
    INSTANCE;

    /**
     * Bean load before startup.
     */
    private final ConcurrentHashMap<String, Class<?>> instance = new ConcurrentHashMap();

    /**
     * What bean can handle with biz so it will be plugged here.
     */
    private final ConcurrentHashMap<String, List<String>> config = new ConcurrentHashMap();

    public ConcurrentHashMap<String, Class<?>> bean() {
        return instance;
    }

    public ConcurrentHashMap<String, List<String>> config() {
        return config;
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
