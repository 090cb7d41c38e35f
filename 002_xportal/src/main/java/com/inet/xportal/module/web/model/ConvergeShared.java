/*
 * Mutable bean of four strings with plain getters and setters and no defaults, so every field is
 * null until set, and without equals or hashCode its instances compare by identity.
 */
package com.inet.xportal.module.web.model;

public class ConvergeShared {

    private String uuid;
    private String converge;
    private String srcorgId;
    private String organId;

    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public String getConverge() {
        return converge;
    }
    public void setConverge(String converge) {
        this.converge = converge;
    }
    public String getSrcorgId() {
        return srcorgId;
    }
    public void setSrcorgId(String srcorgId) {
        this.srcorgId = srcorgId;
    }
    public String getOrganId() {
        return organId;
    }
    public void setOrganId(String organId) {
        this.organId = organId;
    }

}
