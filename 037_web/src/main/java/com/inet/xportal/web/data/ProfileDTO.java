/*
 * A serializable bean with a getter and setter for each profile field and no other logic, so the
 * values mean whatever the handler that fills it puts in them.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

/**
 * The profile of a deployed module, as the module profile handler keeps it (JSON): its name, its
 * home page entry (name, url, icon), its logo, and its application settings.
 */
public class ProfileDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * homename, homeurl and homeicon together make the home page entry, but each is set on its
     * own, so any of them may be null while the others are set.
     */
    private String homename;
    private String homeurl;
    private String homeicon;
    private String logo;
    /**
     * pattern, widget and firmContext share names with ApplicationDTO fields; nothing in this
     * class copies values between the two.
     */
    private String pattern;
    private String widget;
    private String firmContext;
    /**
     * A long that stays 0 until set, which compares below any positive value.
     */
    private long modified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHomename() {
        return homename;
    }

    public void setHomename(String homename) {
        this.homename = homename;
    }

    public String getHomeurl() {
        return homeurl;
    }

    public void setHomeurl(String homeurl) {
        this.homeurl = homeurl;
    }

    public String getHomeicon() {
        return homeicon;
    }

    public void setHomeicon(String homeicon) {
        this.homeicon = homeicon;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext(String firmContext) {
        this.firmContext = firmContext;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }
}
