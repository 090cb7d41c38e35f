/*
 * Holds connection settings for a Mercury service: protocol, endpoint, application name,
 * connection and retry limits, and a key and secret pair, all set one by one through setters.
 */
package com.inet.xportal.module.web.data;

public class MercuryConfigure {
    private String protocol;
    /**
     * Both ints default to zero when no setter is called, and nothing here requires a positive
     * value.
     */
    private int       maxConnect;
    private int       errorRetry;

    private String              application;
    private String              endpoint;
    /**
     * Key and secret start as the same placeholder text rather than null, so code that reads them
     * before configuration gets a non-null marker string.
     */
    private String              mercuryAPIKey = "MERCURY-IS-NOT-REGISTERED";
    private String              mercurySecret = "MERCURY-IS-NOT-REGISTERED";

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getMaxConnect() {
        return maxConnect;
    }

    public void setMaxConnect(int maxConnect) {
        this.maxConnect = maxConnect;
    }

    public int getErrorRetry() {
        return errorRetry;
    }

    public void setErrorRetry(int errorRetry) {
        this.errorRetry = errorRetry;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getMercuryAPIKey() {
        return mercuryAPIKey;
    }

    public void setMercuryAPIKey(String mercuryAPIKey) {
        this.mercuryAPIKey = mercuryAPIKey;
    }

    public String getMercurySecret() {
        return mercurySecret;
    }

    public void setMercurySecret(String mercurySecret) {
        this.mercurySecret = mercurySecret;
    }
}
