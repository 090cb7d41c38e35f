/*
 * Pair of names that links one service to another it needs. Both fields are free strings with no
 * check, and there is no equals override.
 */
package com.inet.xportal.module.web.data;

/**
 * A service and the service it depends on.
 */
public class DependencyDTO {

    private String service;
    private String dependency;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getDependency() {
        return dependency;
    }

    public void setDependency(String dependency) {
        this.dependency = dependency;
    }

}
