package com.inet.xportal.camel.data;

/**
 * One endpoint of a firm registered with the bridge: the URI the bridge calls for a transfer factory,
 * with the API key and secret it calls with.
 */
public class EndpointConstract {

    private String keyAPI;
    private String secret;
    private String endpoint;
    private String transferFactory;

    public String getKeyAPI() {
        return keyAPI;
    }

    public void setKeyAPI(String keyAPI) {
        this.keyAPI = keyAPI;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getTransferFactory() {
        return transferFactory;
    }

    public void setTransferFactory(String transferFactory) {
        this.transferFactory = transferFactory;
    }
}
