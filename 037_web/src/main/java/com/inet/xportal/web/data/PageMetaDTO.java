package com.inet.xportal.web.data;

import com.inet.xportal.web.template.DataSvcContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The meta data for client side to render page on runtime.
 *
 */
public class PageMetaDTO implements Serializable {

    private static final long serialVersionUID = -3953266243072969811L;

    /**
     * These collections are final and the getters return them directly, so callers fill them in
     * place. They start empty and are never null.
     */
    private final Map<String, Object> mobileParams = new HashMap<String, Object>();
    private final Map<String, String[]> variables = new HashMap<String, String[]>();
    private final List<String> widgets = new ArrayList<String>();
    /**
     * Keyed by data service name, with its context as the value.
     */
    private final Map<String, DataSvcContext> dsvcs = new HashMap<String, DataSvcContext>();

    public PageMetaDTO() {
    }

    /**
     * @return the mobileParams
     */
    public Map<String, Object> getMobileParams() {
        return mobileParams;
    }

    /**
     * Get variables for client.
     *
     * @return the variables for page
     */
    public Map<String, String[]> getVariables() {
        return variables;
    }

    /**
     * @return the widgets need to load for components
     */
    public List<String> getWidgets() {
        return widgets;
    }

    /**
     * This getter returns the dataservices of the page.
     *
     * @return Key/Value map of dataservices. (naming as key, context as value)
     */
    public Map<String, DataSvcContext> getDsvcs() {
        return dsvcs;
    }
}
