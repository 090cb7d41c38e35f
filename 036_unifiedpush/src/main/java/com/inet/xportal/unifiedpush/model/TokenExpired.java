/*
 * Bean for one user session on a Vert.x server, with no logic beyond getters and setters. It holds
 * the token id, usercode and variant, plus the host, port, path prefix and cluster port of the
 * server holding the session.
 */
package com.inet.xportal.unifiedpush.model;

/**
 * Online session of a user on a Vert.x server, stored in "unified-token-lastaccess"; tokenID
 * "MOBILE" marks a mobile session.
 */
public class TokenExpired {

    private String uuid;
    /**
     * Holds either a session token or the marker named in the class comment. This class does not
     * tell them apart, so any check for a mobile session has to compare this string.
     */
    private String tokenID;
    private String usercode;
    private String variantID;
    private String vertxHost;
    /**
     * Together with vertxHost and vertxPrefix, this copies the server's address into the session
     * as separate values. The copy does not follow later changes to the server entry.
     */
    private int vertxPort;
    private String vertxPrefix;
    /**
     * An int that defaults to 0 until set, held apart from vertxPort.
     */
    private int clusterPost;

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

    public String getVariantID() {
        return variantID;
    }

    public void setVariantID(String variantID) {
        this.variantID = variantID;
    }

    public String getVertxHost() {
        return vertxHost;
    }

    public void setVertxHost(String vertxHost) {
        this.vertxHost = vertxHost;
    }

    public int getVertxPort() {
        return vertxPort;
    }

    public void setVertxPort(int vertxPort) {
        this.vertxPort = vertxPort;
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
}
