/*
 * Holds one cached widget as a plain bean of five String fields with getters and setters. Every
 * field starts null and is stored unchecked.
 */
package com.inet.xportal.thesis.ccache;

/**
 * A widget kept in the shared "globalwidget" collection. content is the Base64 form of the serialized
 * TileDTO.
 */
public class WidgetCloudCache {

    private String uuid;
    private String key;
    private String module;
    private String name;
    /**
     * Nothing here encodes or decodes it. Callers must produce and read the Base64 text
     * themselves.
     */
    private String content;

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

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
