package com.inet.xportal.ooo.model;

/**
 * A file waiting for conversion: code is its md5, type the document kind (OooConstants), filePath the local
 * file and lastUpdate the time of the last change.
 */
public class DataQueue {

    private String uuid;
    private String code;
    private String type;
    private String filePath;
    private long lastUpdate;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
