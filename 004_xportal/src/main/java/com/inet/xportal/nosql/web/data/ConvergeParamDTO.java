/*
 * A serializable wrapper around a map of call parameters. The default constructor starts with an
 * empty HashMap. The other constructor keeps the caller's map itself, so later changes to that map
 * show up here.
 */
package com.inet.xportal.nosql.web.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of a converge call sent to a cluster application.
 */
public class ConvergeParamDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, Object> params = new HashMap<String, Object>();

    public ConvergeParamDTO() {
    }

    /**
     * A null argument is stored as is, which leaves params null.
     */
    public ConvergeParamDTO( Map<String, Object> params ) {
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams( Map<String, Object> params ) {
        this.params = params;
    }
}
