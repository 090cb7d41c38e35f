package com.inet.workflow.web.data;

/**
 * A workflow variable: proxy is true while the value is not yet resolved.
 */
public class VariableProxy {

    private boolean proxy;
    private Object value;

    public boolean isProxy() {
        return proxy;
    }

    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
