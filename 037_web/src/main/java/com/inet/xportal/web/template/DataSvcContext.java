package com.inet.xportal.web.template;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * How a page uses a data service: its scope, page and cache expiry, the remote application that
 * serves it (empty: this one), and the aliases it is called under with their settings.
 */
public class DataSvcContext implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int scope;
    private int page;
    private int expired;
    private String application;
    private Map<String, JSONObject> variables = new HashMap<>();

    public DataSvcContext() {
        this(0, 0, 0, null);
    }

    public DataSvcContext(int scope, int page, int expired) {
        this(scope, page, expired, null);
    }

    public DataSvcContext(String application) {
        this(0, 0, 0, application);
    }

    private DataSvcContext(int scope, int page, int expired, String application) {
        this.scope = scope;
        this.page = page;
        this.expired = expired;
        this.application = application;
    }

    public int getScope() {
        return scope;
    }

    public int getPage() {
        return page;
    }

    public int getExpired() {
        return expired;
    }

    public String getApplication() {
        return application;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public Map<String, JSONObject> getVariables() {
        return variables;
    }

    /**
     * A copy with its own alias map.
     */
    @Override
    public DataSvcContext clone() {
        try {
            DataSvcContext copy = (DataSvcContext) super.clone();
            copy.variables = new HashMap<>(variables);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
