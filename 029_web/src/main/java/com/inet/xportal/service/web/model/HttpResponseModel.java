/*
 * Adds only three plain strings, uuid, extension and firm, to BaseHttpResponseModel. None of them
 * is checked, so each is null until set. Its fields match HttpStreamModel one for one, and the two
 * types differ only in their base class.
 */
package com.inet.xportal.service.web.model;

import com.inet.xportal.web.model.BaseHttpResponseModel;

/**
 * Request of a file of a firm's one-gate, written straight to the response.
 */
public class HttpResponseModel extends BaseHttpResponseModel {

    private String uuid;
    private String extension;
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
