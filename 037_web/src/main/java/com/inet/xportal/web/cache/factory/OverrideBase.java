package com.inet.xportal.web.cache.factory;

/**
 * make base for override managment
 */
public abstract class OverrideBase {

    /** the cache region */
    private final String region;

    /**
     * @param region
     */
    public OverrideBase(String region) {
        super();
        this.region = region;

    } // constructor

    /**
     * override the service/manager on runtime
     */
    @SuppressWarnings("unchecked")
    public final <M> M override() {
        // Returns whatever is registered under this region, or null when nothing is. The unchecked
        // cast fails only where the caller assigns the result.
        return (M) OverrideFactory.INSTANCE.override(region);

    } // method

} // class
