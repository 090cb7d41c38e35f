/*
 * Carries a service name, a bean name and a PluginServiceType through plain accessors. Because it
 * is Serializable, every field it holds must itself be serializable for the object to be written
 * out.
 */
package com.inet.xportal.itask.data;

import java.io.Serializable;

public class PluginServiceDTO implements Serializable {

    private String service;
    private String beanName;
    private PluginServiceType type;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public PluginServiceType getType() {
        return type;
    }

    public void setType(PluginServiceType type) {
        this.type = type;
    }
}
