/*
 * Base payload for requests, carrying the caller's UserProfile and two strings for encryption
 * settings. AdditionalFormDTO extends it to add forms and a ticket ID.
 */
package com.inet.xportal.expressway.data;

import com.inet.xportal.expressway.model.UserProfile;

public class RequestBaseDTO {

    private UserProfile profile;

    // encryption methods
    private String enctype;

    /**
     * Goes with enctype. No code here reads or checks either value.
     */
    private String encname;

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public String getEnctype() {
        return enctype;
    }

    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }

    public String getEncname() {
        return encname;
    }

    public void setEncname(String encname) {
        this.encname = encname;
    }

}
