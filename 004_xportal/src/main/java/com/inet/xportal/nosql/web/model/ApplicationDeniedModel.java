/*
 * Lists the accounts denied an application within a firm: uuid, firmContext, the application name
 * and the account strings.
 */
package com.inet.xportal.nosql.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts denied an application of a firm.
 */
public class ApplicationDeniedModel {
    private String uuid;
    private String firmContext;
    private String name;
    /**
     * Starts empty; getAccounts hands out the live list, so callers add to it directly, and
     * duplicates are not prevented.
     */
    private List<String> accounts = new ArrayList<String>();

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

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public List<String> getAccounts() {
        return accounts;
    }

    public void setAccounts( List<String> accounts ) {
        this.accounts = accounts;
    }
}
