/*
 * Mutable bean holding a client's API key and secret together with the app, client and session ids
 * and an app name. The Jackson annotation makes JSON binding skip properties this class lacks
 * instead of throwing, so extra fields in stored or posted JSON do not break reads. Every field is
 * a String that is null until set, and the setters do no validation.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The API key and secret paired to a client.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ClientPairKey {

    private String uuid;
    private String appID;
    private String clientID;
    private String apikey;
    private String secretkey;
    private String sessionID;
    private String appname;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID( String appID ) {
        this.appID = appID;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID( String clientID ) {
        this.clientID = clientID;
    }

    public String getApikey() {
        return apikey;
    }

    public void setApikey( String apikey ) {
        this.apikey = apikey;
    }

    public String getSecretkey() {
        return secretkey;
    }

    /**
     * Stores the value exactly as given; no hashing or masking happens here.
     */
    public void setSecretkey( String secretkey ) {
        this.secretkey = secretkey;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID( String sessionID ) {
        this.sessionID = sessionID;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname( String appname ) {
        this.appname = appname;
    }
}
