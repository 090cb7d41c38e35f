/*
 * Event message carrying only a user's userID and fullName; both are plain strings with no checks,
 * so a null fullName passes through as is.
 */
package com.inet.xportal.nosql.web.message;

import com.inet.xportal.web.event.EventMessage;

/**
 * Profile change of a user for the push service.
 */
public class UnifiedPushProfileMessage implements EventMessage {
    private static final long serialVersionUID = 1L;
    private String userID;
    private String fullName;

    public String getUserID() {
        return userID;
    }

    public void setUserID( String userID ) {
        this.userID = userID;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName( String fullName ) {
        this.fullName = fullName;
    }
}
