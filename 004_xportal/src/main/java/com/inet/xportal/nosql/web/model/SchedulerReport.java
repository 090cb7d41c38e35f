/*
 * Bean recording one report for a named bean: a message, a status string, a long timeReport and a
 * json-lib JSONObject of parameters. Status is free text; no set of allowed values is enforced
 * here.
 */
package com.inet.xportal.nosql.web.model;

import net.sf.json.JSONObject;

/**
 * Run report of a scheduler bean.
 */
public class SchedulerReport {
    private String uuid;
    private String beanName;
    private String message;
    private String status;
    private long timeReport;
    /**
     * Null until set. The getter returns the stored JSONObject itself, so changes made through it
     * show up in this report.
     */
    private JSONObject parameter;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName( String beanName ) {
        this.beanName = beanName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage( String message ) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus( String status ) {
        this.status = status;
    }

    public long getTimeReport() {
        return timeReport;
    }

    public void setTimeReport( long timeReport ) {
        this.timeReport = timeReport;
    }

    public JSONObject getParameter() {
        return parameter;
    }

    public void setParameter( JSONObject parameter ) {
        this.parameter = parameter;
    }
}
