package com.inet.xportal.thesis.ccache;

/**
 * Maps a page URI key to its page ID in the shared "globalxuri" collection.
 */
public class XUriCloudCache {

    private String uuid;
    private String key;
    private String pageID;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

}
