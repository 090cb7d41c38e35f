/*
 * Bean for a Vert.x server entry: host name, port, path prefix, state string, online-session count
 * and cluster port.
 */
package com.inet.xportal.unifiedpush.model;

/**
 * Vert.x server stored in "unified-vertx-server": host name, port, path prefix, state ("RUNNING"),
 * the number of online sessions it holds and its cluster port.
 */
public class VertxServer {

    private String uuid;
    private String name;
    /**
     * Primitive ints default to 0, so an entry built without a port reports 0 rather than failing.
     */
    private int port;
    private String prefix;
    /**
     * A free string, not an enum, so any value, null or a misspelled state included, is kept as
     * is.
     */
    private String state;
    /**
     * The bean only stores this number; it is not derived from any session list here.
     */
    private int online;
    /**
     * Held apart from port, and likewise an int that defaults to 0.
     */
    private int cluster;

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

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getCluster() {
        return cluster;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }
}
