/*
 * Data bean describing a user's friend: usercode, full name, cellphone, an online code and a
 * mobile flag. It is built either empty and filled through setters, or fully through the
 * five-argument constructor.
 */
package com.inet.xportal.unifiedpush.data;

/**
 * Friend of a user with its online state: 0 offline, 1 web, 2 mobile.
 */
public class FriendDTO {

    private String usercode;
    private String fullname;
    private String cellphone;
    /**
     * Holds the numeric code from the class comment. Nothing checks the range, so values other
     * than 0, 1 or 2 are kept unchanged.
     */
    private int online;
    /**
     * Stored separately from online, so the two can disagree, for example online 1 with mobile
     * true. The constructor copies both as given without relating them.
     */
    private boolean mobile;

    public FriendDTO() {
    }

    public FriendDTO(String usercode, String fullname, String cellphone, int online, boolean mobile) {
        this.usercode = usercode;
        this.fullname = fullname;
        this.cellphone = cellphone;
        this.online = online;
        this.mobile = mobile;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }
}
