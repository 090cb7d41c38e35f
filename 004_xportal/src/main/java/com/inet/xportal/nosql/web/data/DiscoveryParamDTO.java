package com.inet.xportal.nosql.web.data;

import java.io.Serializable;

/**
 * Parameters of a discovery call: the class (type) to run, the callback (firm prefix) and the call parameters.
 */
public class DiscoveryParamDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String callback;
    private Object[] params;

    public String getType() {
        return type;
    }

    public void setType( String type ) {
        this.type = type;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback( String callback ) {
        this.callback = callback;
    }

    public Object[] getParams() {
        return params;
    }

    public void setParams( Object[] params ) {
        this.params = params;
    }
}
