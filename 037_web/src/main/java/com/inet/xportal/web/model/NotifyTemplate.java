/*
 * Holds one notification template as plain serializable state: the uuid and code that identify it,
 * the provider and firm it belongs to, its language, and the subject and message text. Every field
 * is independent and stays null until its setter is called.
 */
package com.inet.xportal.web.model;

import java.io.Serializable;

/**
 * A notification template of an application, as SimpleServiceContext.template returns it (none
 * by default).
 */
public class NotifyTemplate implements Serializable {

    /**
     * Fixed at 1, so a stream written before a field was added still reads back, with the new
     * field left null.
     */
    private static final long serialVersionUID = 1L;

    private String uuid;
    private String code;
    private String providerID;
    private String firmCode;
    /**
     * Any string is accepted, and nothing here checks it against the subject or message text.
     */
    private String language;
    private String subject;
    private String message;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProviderID() {
        return providerID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public String getFirmCode() {
        return firmCode;
    }

    public void setFirmCode(String firmCode) {
        this.firmCode = firmCode;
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
}
