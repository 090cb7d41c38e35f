/*
 * Bean joining an application name and a service name to a trigger string, plus an identifier. All
 * four are Strings that are null until set, and the trigger text is stored without parsing or
 * validation.
 */
package com.inet.xportal.nosql.web.model;

/**
 * Trigger of an application service.
 */
public class TriggerModel {
    private String uuid;
    private String application;
    private String service;
    private String trigger;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication( String application ) {
        this.application = application;
    }

    public String getService() {
        return service;
    }

    public void setService( String service ) {
        this.service = service;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger( String trigger ) {
        this.trigger = trigger;
    }
}
