/*
 * Serializable snapshot of a WebRequestScope, built by copeScope and applied by writeScope: four
 * routing strings plus only those params whose values are Serializable.
 */
package com.inet.xportal.web.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 Container of data for recover scope
 */
public class WebScopeData implements Serializable {

    private static final long serialVersionUID = 170795703144733893L;

    private final String uriPath, sitePrefix, firmPrefix, siteID;

    private final Map<String, Serializable> params = new HashMap<>();

    public WebScopeData(String siteID, String sitePrefix, String firmPrefix, String uriPath, ConcurrentHashMap<String, Object> vals) {
        this.siteID = siteID;
        this.sitePrefix = sitePrefix;
        this.firmPrefix = firmPrefix;
        this.uriPath = uriPath;
        // A null map yields empty params; values that are not Serializable are dropped silently.
        if (vals != null) {
            for (String key : vals.keySet()) {
                Object val = vals.get(key);
                if (val instanceof Serializable) {
                    params.put(key, (Serializable) val);
                }
            }
        }
    }

    public String getUriPath() {
        return uriPath;
    }

    public String getSitePrefix() {
        return sitePrefix;
    }

    public String getFirmPrefix() {
        return firmPrefix;
    }

    public String getSiteID() {
        return siteID;
    }

    public Map<String, Serializable> getParams() {
        return params;
    }

}
