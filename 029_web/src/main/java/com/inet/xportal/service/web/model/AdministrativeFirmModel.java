package com.inet.xportal.service.web.model;

/**
 * An administrative firm of a site. A firm with a remote URI is served by that one-gate; one without keeps its forms locally.
 */
public class AdministrativeFirmModel {

    private String uuid;
    private String site;
    private String name;
    private String remoteURI;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemoteURI() {
        return remoteURI;
    }

    public void setRemoteURI(String remoteURI) {
        this.remoteURI = remoteURI;
    }
}
