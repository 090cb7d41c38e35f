package com.inet.xportal.web.startup;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager implementation used to hold 'Authorize' enabled declared beans.
 * 
 */
public enum BeanAuthorizeManager {
    /**
     * Shared instance
     */
    INSTANCE;

    private final ConcurrentHashMap<String, Class<?>> instance = new ConcurrentHashMap<String, Class<?>>();

    /**
     * 
     * @return bean map.
     */
    public ConcurrentHashMap<String, Class<?>> bean() {
        // Returns the live shared map, so changes made by callers affect every later lookup.
        return instance;
    }

    /**
     * 
     * @return bean names set
     */
    public Set<String> keySet() {
        return bean().keySet();
    }

    /**
     * Search by bean name
     * 
     * @param beanName to search
     * @return associated authorized class
     */
    public synchronized Class<?> getClazz(String beanName) {
        // A null beanName throws NullPointerException from ConcurrentHashMap; an unknown name
        // returns null.
        return bean().get(beanName);
    }
}
