/*
 * A plain mutable bean for one template record. This class only stores subject and message, and
 * nothing here replaces their placeholders.
 */
package com.inet.xportal.notify.model;

/**
 * A message template of a provider (providerID), looked up by its code; subject and message hold {name} placeholders.
 */
public class NotifyTemplate {

    private String uuid;
    /**
     * providerID is a plain string, and nothing in this class ties it to an existing provider.
     */
    private String providerID;
    private String code;
    private String category;
    /**
     * firmPrefix and language are free strings with no format enforced here.
     */
    private String firmPrefix;
    private String language;
    private String subject;
    private String message;
    /**
     * A primitive float, so a template with no price set reads as 0. A float holds amounts only
     * approximately; for example, 0.1f is not exactly one tenth.
     */
    private float price;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFirmPrefix() {
        return firmPrefix;
    }

    public void setFirmPrefix(String firmPrefix) {
        this.firmPrefix = firmPrefix;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
