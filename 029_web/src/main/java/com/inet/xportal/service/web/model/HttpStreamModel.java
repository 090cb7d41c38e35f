/*
 * Carries the same three strings as HttpResponseModel on a BaseStreamModel base, so the base class
 * is the only difference between the two. None of the strings is checked, and each stays null
 * until set.
 */
package com.inet.xportal.service.web.model;

import com.inet.xportal.web.model.BaseStreamModel;

/**
 * Request of a procedure attachment of a firm's one-gate, streamed back.
 */
public class HttpStreamModel extends BaseStreamModel {

    private String uuid;
    private String extension;
    /**
     * firm is a plain string, and nothing here looks the firm up.
     */
    private String firm;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }
}
