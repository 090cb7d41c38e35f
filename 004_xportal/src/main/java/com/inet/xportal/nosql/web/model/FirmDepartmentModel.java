/*
 * Bean for one named unit of a firm, holding its prefix, a subfirm flag and two string lists: ACL
 * ids and application contexts. The lists start empty and are returned by reference. Passing null
 * to a setter makes later getter calls return null.
 */
package com.inet.xportal.nosql.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A department of a firm with its ACL roles and applications.
 */
public class FirmDepartmentModel {
    private String uuid;
    private String name;
    private String firmContext;
    private String prefix;
    /**
     * Primitive boolean, so it stays false unless setSubfirm(true) is called.
     */
    private boolean subfirm;
    /**
     * Duplicates are kept as given; the list does no de-duplication or lookup.
     */
    private List<String> acls = new ArrayList<String>();
    private List<String> appContext = new ArrayList<String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext( String firmContext ) {
        this.firmContext = firmContext;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix( String prefix ) {
        this.prefix = prefix;
    }

    public boolean isSubfirm() {
        return subfirm;
    }

    public void setSubfirm( boolean subfirm ) {
        this.subfirm = subfirm;
    }

    public List<String> getAcls() {
        return acls;
    }

    public void setAcls( List<String> acls ) {
        this.acls = acls;
    }

    public List<String> getAppContext() {
        return appContext;
    }

    public void setAppContext( List<String> appContext ) {
        this.appContext = appContext;
    }
}
