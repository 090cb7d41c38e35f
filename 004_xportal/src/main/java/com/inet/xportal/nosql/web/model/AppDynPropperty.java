/*
 * Mutable bean with three string properties: uuid, application and model name, each exposed
 * through a plain getter and setter.
 */
package com.inet.xportal.nosql.web.model;

/**
 * Remote Polling data model
 *
 */
public class AppDynPropperty {

    /**
     * All three fields start null until their setters are called, and no setter validates its
     * input.
     */
    private String uuid;
    private String application;
    private String modelName;

    public String getUuid() {
        return uuid;
    }

    public String getApplication() {
        return application;
    }

    public String getModelName() {
        return modelName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

}
