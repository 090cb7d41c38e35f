/*
 * Holds one cached CSS entry as a plain bean of seven String fields with getters and setters.
 * Nothing is validated or defaulted, so each field stays null until it is set and accepts null or
 * empty values.
 */
package com.inet.xportal.thesis.ccache;

/**
 * A CSS item kept in the shared "globalcss" collection under its cache key.
 */
public class CSSCloudCache {

    private String uuid;
    /**
     * The key is kept as a field of its own, separate from uuid.
     */
    private String key;
    private String name;
    private String module;
    private String media;
    private String site;
    private String webfile;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getWebfile() {
        return webfile;
    }

    public void setWebfile(String webfile) {
        this.webfile = webfile;
    }

}
