package com.inet.xportal.thesis.model;

/**
 * A deployed web resource record of "cloud-webcontent", found by type, module and path. Pages and
 * widgets carry their content inline; other resources live in HDFS and keep an empty content.
 */
public class CloudWebContent {

    private String uuid;
    private String type;
    private String module;
    private String path;
    private String content;
    private long modified;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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
