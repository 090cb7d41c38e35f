package com.inet.xportal.ooo.model;

/**
 * Metadata of a file converted by an engine: code is the file's md5 (or md5-mimeType), contentID the stored
 * binary and lastaccess the time of the last read.
 */
public class ConvertMetadata {

    private String uuid;
    private String code;
    private String mimetype;
    private String contentID;
    private long lastaccess;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public long getLastaccess() {
        return lastaccess;
    }

    public void setLastaccess(long lastaccess) {
        this.lastaccess = lastaccess;
    }
}
