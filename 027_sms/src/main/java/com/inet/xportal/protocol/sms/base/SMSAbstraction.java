/*
 * Loads smsprovider.properties once into shared static Properties; getProperty falls back to the
 * default when the key is missing or nothing was loaded.
 */
package com.inet.xportal.protocol.sms.base;

import com.inet.xportal.protocol.util.SMSProviderUtil;

import java.util.Properties;

public abstract class SMSAbstraction{
   
	protected static Properties properties = SMSProviderUtil.loadProperty("smsprovider.properties");
    protected final String getProperty(String key, String defaultValue) {
        if (properties != null) {
            return properties.getProperty(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

}
