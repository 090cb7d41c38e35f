/*
 * Data record that links an alias name to a user code within a firm, keyed by uuid. It has only
 * getters and setters and does no validation.
 */
package com.inet.xportal.cms.web.model;

public class CMSAuthorAlias {

    private String uuid;
    private String firm;
    //alias name
    private String alias;
    private String usercode;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;

    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

}
