/*
 * Bean for a media server entry: uuid, media URL and status string. Nothing here restricts status,
 * so it may hold null or any string other than the one that marks a running server.
 */
package com.inet.xportal.unifiedpush.model;

/**
 * Media server stored in "unified-media-server"; a status of "OK" marks it running.
 */
public class MediaServer {

    private String uuid;
    private String mediaUrl;
    private String status;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
