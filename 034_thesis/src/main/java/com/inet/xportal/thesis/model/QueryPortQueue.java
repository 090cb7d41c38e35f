/*
 * Holds one released port as a plain bean: a uuid, a host and an int port that reads 0 until set.
 */
package com.inet.xportal.thesis.model;

/**
 * A port released by a query host, kept for reuse.
 */
public class QueryPortQueue {

    private String uuid;
    private String queryHost;
    private int port;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getQueryHost() {
        return queryHost;
    }

    public void setQueryHost(String queryHost) {
        this.queryHost = queryHost;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

}
