/*
 * Holds one user profile statistics row: an identifier, the visitor ID, the username and an
 * integer type code, exposed through plain accessors on top of StatiticsBase. The type is stored
 * as given, with no range check here.
 */
package com.inet.xportal.analysis.web.model;

import com.inet.xportal.analysis.web.strategy.StatiticsBase;

public class UserProfileStatitics extends StatiticsBase {

    private String uuid;

    private String visitorId;

    private String username;

    private int type;

    public String getUuid() {
        return uuid;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public String getUsername() {
        return username;
    }

    public int getType() {
        return type;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public void setVisitorId( String visitorId ) {
        this.visitorId = visitorId;
    }

    public void setUsername( String username ) {
        this.username = username;
    }

    public void setType( int type ) {
        this.type = type;
    }

}
