package com.inet.xportal.service.web.model;

/**
 * Request of a receiving record of a firm by its id, granted only with the record's auth key.
 */
public class RecordAuthKeyModel {

    private Long id;
    private String firm;
    private String authkey;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getAuthkey() {
        return authkey;
    }

    public void setAuthkey(String authkey) {
        this.authkey = authkey;
    }
}
