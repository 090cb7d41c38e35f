package com.inet.xportal.web.cache.factory;

import com.inet.xportal.web.exception.WebOSBOException;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * makes overwrite to local factory objects
 * 
 */
public enum OverrideFactory {

    /**
     * singleton instance
     */
    INSTANCE;

    /**
     * A single manager is held by the enum constant, so every region shares one map.
     */
    private final OverrideFactoryManager instance = new OverrideFactoryManager();

    /**
     * the override cache factory
     * 
     */
    public OverrideFactoryManager factory() {
        return instance;

    } // method

    /**
     * make a new service
     * 
     * @param clazz the service type
     * @param region the region object
     * @return the service
     * @throws WebOSBOException if service could not be created
     */
    @SuppressWarnings("unchecked")
    public <T> T service(Class<T> clazz, final String region) throws WebOSBOException {
        // A registered override wins. The class is instantiated only when nothing is registered
        // for the region.
        Object service = override(region);
        if (service == null) {
            try {
                // This needs an accessible no-argument constructor. Any failure is wrapped in
                // WebOSBOException.
                service = clazz.newInstance();
            } catch (Exception e) {
                throw new WebOSBOException(e);
            }
        }
        return (T) service;

    } // method

    /**
     * get the region override
     * 
     * @param region the region object
     * @return the cache mananger
     */
    @SuppressWarnings("unchecked")
    public <T> T override(final String region) {
        // ConcurrentHashMap rejects a null region with NullPointerException. An unknown region
        // yields null.
        return (T) factory().elements.get(region);

    } // method

    /**
     * register object to the factory
     * 
     * @param region the region object
     * @param replace true to replace otherwise only insert if the object wasn never added
     * @param obj the object to place
     */
    public void register(final String region, boolean replace, final Object obj) {
        // With replace set, any existing entry is overwritten. Otherwise the first registration
        // for a region is kept. The map rejects null regions and null objects.
        if (replace) {
            factory().elements.put(region, obj);
        } else {
            factory().elements.putIfAbsent(region, obj);
        }

    } // method

    /**
     * the factory
     * 
     */
    public final class OverrideFactoryManager {

        private final ConcurrentMap<String, Object> elements = new ConcurrentHashMap<String, Object>();

    } // class

} // enum
