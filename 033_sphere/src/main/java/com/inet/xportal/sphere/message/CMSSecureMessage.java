package com.inet.xportal.sphere.message;

import java.io.Serializable;

/**
 * The message for create secure polices
 *
 */
public class CMSSecureMessage implements Serializable {

    /**
     * The serial version UID
     */
    private static final long serialVersionUID = -4227071554514874141L;

    /**
     * Plugin module.
     */
    private final String module;

    /**
     * Stores the module as given, with no check for null or empty.
     */
    public CMSSecureMessage(String module) {
        this.module = module;
    }

    public String getModule() {
        return this.module;
    }

}
