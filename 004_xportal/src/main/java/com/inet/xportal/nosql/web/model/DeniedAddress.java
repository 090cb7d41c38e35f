/*
 * Bean linking one address string to a firm context, plus an identifier. The fields are plain
 * Strings with no format check, so the address is stored exactly as passed.
 */
package com.inet.xportal.nosql.web.model;

/**
 * A remote address denied by the firewall of a firm.
 */
public class DeniedAddress {
    private String uuid;
    private String firmContext;
    private String address;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext( String firmContext ) {
        this.firmContext = firmContext;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress( String address ) {
        this.address = address;
    }
}
