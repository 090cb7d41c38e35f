/*
 * Mutable bean that collects, for one token id and user code, a web host, a device type and device
 * token, and a group of host, port and prefix values, plus a variant id. Every field has a plain
 * getter and setter, and no value is checked or combined with another.
 */
package com.inet.xportal.module.web.model;

public class TokenExpired {
    
    private String uuid;
    private String tokenID;
    private String usercode;
    private String webHost;
    private String deviceType;
    private String deviceToken;
    private String vertxHost;
    private int vertxPort;
    /**
     * Only this port has a non-zero default, 8883. vertxPort and clusterPost start at 0 until set.
     */
    private int mqttPort = 8883;
    private int clusterPost;
    private String vertxPrefix;
    private String variantID;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getWebHost() {
        return webHost;
    }

    public void setWebHost(String webHost) {
        this.webHost = webHost;
    }


    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Host and ports are kept as separate fields; this class never builds a combined address from
     * them.
     */
    public String getVertxHost() {
        return vertxHost;
    }

    public void setVertxHost(String vertxHost) {
        this.vertxHost = vertxHost;
    }

    public int getVertxPort() {
        return vertxPort;
    }

    /**
     * Accepts any int, including 0 and negatives; no range check is made.
     */
    public void setVertxPort(int vertxPort) {
        this.vertxPort = vertxPort;
    }

    public int getMqttPort() {
        return mqttPort;
    }

    public void setMqttPort(int mqttPort) {
        this.mqttPort = mqttPort;
    }

    public String getVertxPrefix() {
        return vertxPrefix;
    }

    public void setVertxPrefix(String vertxPrefix) {
        this.vertxPrefix = vertxPrefix;
    }

    public int getClusterPost() {
        return clusterPost;
    }

    public void setClusterPost(int clusterPost) {
        this.clusterPost = clusterPost;
    }

    
    public String getVariantID() {
        return variantID;
    }

    public void setVariantID(String variantID) {
        this.variantID = variantID;
    }

}
