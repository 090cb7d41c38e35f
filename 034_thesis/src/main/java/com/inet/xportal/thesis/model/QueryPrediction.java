/*
 * Holds one prediction query service as a plain bean with getters and setters only. Six String
 * fields start null, the hostAddress list starts empty, and the int port and the two long times
 * start at 0.
 */
package com.inet.xportal.thesis.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A prediction query service: one engine instance of a template served on a port of a query host.
 * hostAddress lists the servers running it; deployed is the time it was fully started, 0 before.
 */
public class QueryPrediction {

    private String uuid;
    private String name;
    private String type;
    private String templateId;
    private String instanceId;
    private String queryHost;
    /**
     * The getter returns this live list and the setter replaces it, so callers share the stored
     * list.
     */
    private List<String> hostAddress = new ArrayList<>();
    /**
     * The port on queryHost where the instance is served. It defaults to 0 until set.
     */
    private int port;
    /**
     * A long timestamp with no default but 0. Nothing here sets it automatically.
     */
    private long created;
    /**
     * Since 0 means not yet started, a deployed value of 0 marks a service that is still starting.
     */
    private long deployed;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getQueryHost() {
        return queryHost;
    }

    public void setQueryHost(String queryHost) {
        this.queryHost = queryHost;
    }

    public List<String> getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(List<String> hostAddress) {
        this.hostAddress = hostAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getDeployed() {
        return deployed;
    }

    public void setDeployed(long deployed) {
        this.deployed = deployed;
    }

}
