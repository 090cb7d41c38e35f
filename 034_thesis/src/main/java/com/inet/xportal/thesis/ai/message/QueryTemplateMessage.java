/*
 * Carries a template ID, an instance ID, a query host and a deploy flag as a message object.
 * Unlike the other messages in this package, it holds a query host and an instance rather than a
 * server IP and a receiver. Values come from the constructor or from setters, with no checks.
 */
package com.inet.xportal.thesis.ai.message;

import com.inet.xportal.web.message.GlobalMessageAbstraction;

public class QueryTemplateMessage extends GlobalMessageAbstraction {

    private static final long serialVersionUID = -3481588942393312405L;
    private String templateID;
    private String instanceID;
    private String queryHost;
    /**
     * Stays false when the no-argument constructor is used.
     */
    private boolean deploy;

    public QueryTemplateMessage() {

    }

    public QueryTemplateMessage(String templateID, String instanceID, String queryHost, boolean deploy) {
        this.templateID = templateID;
        this.instanceID = instanceID;
        this.queryHost = queryHost;
        this.deploy = deploy;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public String getQueryHost() {
        return queryHost;
    }

    public void setQueryHost(String queryHost) {
        this.queryHost = queryHost;
    }

    public boolean isDeploy() {
        return deploy;
    }

    public void setDeploy(boolean deploy) {
        this.deploy = deploy;
    }

}
