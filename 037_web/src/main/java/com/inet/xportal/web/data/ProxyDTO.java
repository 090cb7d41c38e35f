/*
 * Pairs a class with a flag marking whether it is remote; both are fixed at construction and the
 * holder is serializable.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

public class ProxyDTO implements Serializable {

    private final static long serialVersionUID = -6736422525816875821L;
    
    private final Class<?> clzz;
    private final boolean remote;

    public ProxyDTO(Class<?> clzz, boolean remote) {
        this.clzz = clzz;
        this.remote = remote;
    }

    public Class<?> getClzz() {
        return clzz;
    }

    public boolean isRemote() {
        return remote;
    }

}
