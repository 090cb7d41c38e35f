/*
 * Plain mutable bean for one SMS provider setting, tied to a provider and an owner by their IDs.
 * Every field is a String that starts null. Each setter stores its argument unchanged and each
 * getter returns it, with no checks, so a field never set reads back as null.
 */
package com.inet.xportal.module.web.model;

/**
 * SMS provider settings of an owner: account, brand name and encoded access code.
 */
public class SMSProviderCfg {

    private String uuid;
    private String providerID;
    private String ownerId;
    private String account;
    private String brand;
    /**
     * Stored as given; this class neither encodes nor decodes it.
     */
    private String code;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getProviderID() {
        return providerID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
