/*
 * A serializable bean for one push variant: getters and setters over its fields, with variantID
 * and secret each filled from its own UUID.randomUUID() call as the object is created, so a new
 * variant has both before any setter runs.
 */
package com.inet.xportal.unifiedpush.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * Push variant (a VariantType name) of an application, stored in "unified-variant". A new
 * variant gets a random variantID and secret, which devices quote when they register.
 */
public class Variant implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String name;
    private String type;
    private String applicationID;
    /**
     * The initializer runs for every instance, including one about to be filled from stored data,
     * where setVariantID then replaces the random value.
     */
    private String variantID = UUID.randomUUID().toString();
    private String secret = UUID.randomUUID().toString();
    /**
     * The setter stores and the getter returns this same array reference, so changes to the bytes
     * made on either side show through.
     */
    private byte[] certificate;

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

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getVariantID() {
        return variantID;
    }

    public void setVariantID(String variantID) {
        this.variantID = variantID;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }
}
