/*
 * Mutable bean for one notification record: the recipient and sender, the message, two link
 * strings each with an m-prefixed twin, a page string, a creation time, two read flags and a map
 * of extra string parameters. Every accessor reads or writes one field directly, with no
 * validation or conversion. Object fields start as null, except params, which starts as an empty
 * HashMap.
 */
package com.inet.xportal.cloud.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification of an activity to one user, stored in "activity-notify".
 */
public class ActivityNotify {

    private String uuid;
    private String activityID;
    private String application;
    private String context;
    private String usercode;
    private String message;
    private String sender;
    private String fullname;
    private String shortcutURL;
    /**
     * The m-prefixed link fields are separate values from shortcutURL and redirectURL. Setting one
     * of a pair does not fill the other.
     */
    private String mshortcutURL;
    private String redirectURL;
    private String mredirectURL;
    private String pageBase64;
    private String windowView;
    /**
     * A long that stays 0 until setCreated is called. This class does not fix its unit.
     */
    private long created;
    /**
     * read and unread are separate fields and no code here ties them together. A caller that
     * changes one must set the other itself, or both can end up true or both false.
     */
    private boolean read;
    private boolean unread;
    /**
     * Starts as an empty HashMap, so getParams returns a usable map on a new object. setParams
     * replaces it, and passing null makes getParams return null from then on.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getActivityID() {
        return activityID;
    }

    public void setActivityID(String activityID) {
        this.activityID = activityID;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getShortcutURL() {
        return shortcutURL;
    }

    public void setShortcutURL(String shortcutURL) {
        this.shortcutURL = shortcutURL;
    }

    public String getMshortcutURL() {
        return mshortcutURL;
    }

    public void setMshortcutURL(String mshortcutURL) {
        this.mshortcutURL = mshortcutURL;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    public String getMredirectURL() {
        return mredirectURL;
    }

    public void setMredirectURL(String mredirectURL) {
        this.mredirectURL = mredirectURL;
    }

    public String getPageBase64() {
        return pageBase64;
    }

    public void setPageBase64(String pageBase64) {
        this.pageBase64 = pageBase64;
    }

    public String getWindowView() {
        return windowView;
    }

    public void setWindowView(String windowView) {
        this.windowView = windowView;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * Returns the stored map itself, not a copy, so entries put through it change this object.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

}
