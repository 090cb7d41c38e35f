/*
 * Each accessor passes its value through unchanged.
 */
package com.inet.xportal.sphere.model;

public class CMSPlugin {

    private String uuid;
    private String name;
    private String plugin;
    private String type;
    private String content;
    /**
     * modified defaults to 0. setContent and the other setters do not update it, so callers that
     * change content must set it themselves.
     */
    private long modified;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }
}
