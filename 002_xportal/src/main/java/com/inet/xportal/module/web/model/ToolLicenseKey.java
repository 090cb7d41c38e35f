/*
 * Mutable bean holding an organisation id, a name, and a key and secret pair alongside its own id.
 * Getters are grouped before setters, and none of them checks or transforms a value.
 */
package com.inet.xportal.module.web.model;

public class ToolLicenseKey {

    private String uuid;
    private String organId;
    private String name;
    private String keyapi;
    private String secret;

    public String getUuid() {
        return uuid;
    }

    public String getOrganId() {
        return organId;
    }

    public String getName() {
        return name;
    }

    public String getKeyapi() {
        return keyapi;
    }

    /**
     * Returns the stored string as is; nothing here masks or encodes it.
     */
    public String getSecret() {
        return secret;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKeyapi(String keyapi) {
        this.keyapi = keyapi;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
    
}
