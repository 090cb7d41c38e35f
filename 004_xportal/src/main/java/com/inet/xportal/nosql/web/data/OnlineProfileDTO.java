/*
 * Serializable record of a document opened for online editing: profileID, wsPath, permission, the
 * registered flag, title and filePath, with plain accessors and no checks.
 */
package com.inet.xportal.nosql.web.data;

import java.io.Serializable;

/**
 * Online-edit session of a document: the profile id, the websocket path and the permission given.
 */
public class OnlineProfileDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String profileID;
    private String wsPath;
    /**
     * Free text; no value is validated here.
     */
    private String permission;
    /**
     * Starts false and becomes true only through setRegistered; nothing in this class sets it.
     */
    private boolean registered;
    private String title;
    /**
     * Held apart from title, so the shown name and the stored path can differ.
     */
    private String filePath;

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID( String profileID ) {
        this.profileID = profileID;
    }

    public String getWsPath() {
        return wsPath;
    }

    public void setWsPath( String wsPath ) {
        this.wsPath = wsPath;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission( String permission ) {
        this.permission = permission;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered( boolean registered ) {
        this.registered = registered;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath( String filePath ) {
        this.filePath = filePath;
    }
}
