package com.inet.xportal.web.data;

import java.io.Serializable;

/**
 * A bean method that runs when a dependency of its type is fired: the bean class and the method
 * name.
 */
public class DependencyMethod implements Serializable {

    private static final long serialVersionUID = 1L;

    private Class<?> clazz;
    private String method;

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
