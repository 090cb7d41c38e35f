/*
 * Mutable bean with an id, a firm prefix, a secured string and a code, each exposed by an
 * unchecked getter and setter. All four fields start null.
 */
package com.inet.xportal.module.web.model;

public class ResetPassProtect {
    
    private String uuid;
    private String firmPrefix;
    /**
     * Stored and returned exactly as given; this class does no hashing or comparison of it.
     */
    private String secured;
    private String code;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirmPrefix() {
        return firmPrefix;
    }

    public void setFirmPrefix(String firmPrefix) {
        this.firmPrefix = firmPrefix;
    }

    public String getSecured() {
        return secured;
    }

    public void setSecured(String secured) {
        this.secured = secured;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    
}
