/*
 * Mutable bean for one dependent application entry: identity, host, context and display strings
 * plus a single ExposeMethod. It defines no equals or hashCode, so two instances are equal only
 * when they are the same object.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.web.data.ExposeMethod;

/**
 * Containing the information of dependency cloud web application.
 */
public class AppService {

    private String uuid;
    private String domain;
    /**
     * broadcast starts as an empty string, not null, while the other strings stay null until set.
     */
    private String broadcast = "";
    private String firmContext;
    private String cloudDomain;
    private String appname; 
    private String widget;
    /**
     * expose starts as a new ExposeMethod, so getExpose returns an object until setExpose replaces
     * it, possibly with null.
     */
    private ExposeMethod expose = new ExposeMethod();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext(String firmContext) {
        this.firmContext = firmContext;
    }

    public String getCloudDomain() {
        return cloudDomain;
    }

    public void setCloudDomain(String cloudDomain) {
        this.cloudDomain = cloudDomain;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }
    
    public ExposeMethod getExpose() {
        return expose;
    }

    public void setExpose(ExposeMethod expose) {
        this.expose = expose;
    }

}
