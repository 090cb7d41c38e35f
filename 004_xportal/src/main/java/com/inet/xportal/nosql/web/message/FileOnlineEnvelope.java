/*
 * Adds to FileServerBase what registering a document for online editing needs. That is the stored
 * file key and MIME type, the client's user agent and host address, the user's username, full name
 * and role, and the profile ID and websocket path. All fields are plain strings set through
 * accessors without checks.
 */
package com.inet.xportal.nosql.web.message;

import com.inet.xportal.nosql.web.data.FileServerBase;

/**
 * Registration of a document for online editing on the websocket server.
 */
public class FileOnlineEnvelope extends FileServerBase {
    /**
     * A fixed serialVersionUID keeps the serialized form stable across recompiles while fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Key of the stored file; nothing here checks that it is set before the envelope is sent.
     */
    private String gridKey;
    private String mimetype;
    private String userAgent;
    /**
     * Kept alongside userAgent so the registration records which client asked, and from where.
     */
    private String hostAddress;
    private String role;
    private String username;
    private String fullname;
    private String profileID;
    /**
     * Same name as the field in OnlineProfileDTO, but copying between the two is not done here.
     */
    private String wsPath;

    public String getGridKey() {
        return gridKey;
    }

    public void setGridKey( String gridKey ) {
        this.gridKey = gridKey;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype( String mimetype ) {
        this.mimetype = mimetype;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent( String userAgent ) {
        this.userAgent = userAgent;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress( String hostAddress ) {
        this.hostAddress = hostAddress;
    }

    public String getRole() {
        return role;
    }

    public void setRole( String role ) {
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername( String username ) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname( String fullname ) {
        this.fullname = fullname;
    }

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
}
