/*
 * Gives subclasses a property lookup over one shared Properties set, returning the caller's
 * default when that set is null or lacks the key.
 */
package com.inet.xportal.protocol.zalo;

import com.inet.xportal.protocol.util.SMSProviderUtil;

import java.util.Properties;

public abstract class ZaloAbstraction {
    /**
     * Loaded once, at class initialization, and shared by every subclass.
     */
    private static Properties properties = SMSProviderUtil.loadProperty("zalo.token");

    /*
    Get the value of a property by its name
     */
    protected final String getProperty(String propName, String defaultProperty) {
        String propValue;
        if(properties != null) {
            propValue = properties.getProperty(propName, defaultProperty);
        } else {
            propValue = defaultProperty;
        }
        return propValue;
    }
}
