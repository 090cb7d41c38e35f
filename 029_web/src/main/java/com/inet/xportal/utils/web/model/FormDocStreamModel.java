package com.inet.xportal.utils.web.model;

import com.inet.xportal.web.model.BaseStreamModel;

/**
 * Request of a file attached to a form, by its id.
 */
public class FormDocStreamModel extends BaseStreamModel {

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
