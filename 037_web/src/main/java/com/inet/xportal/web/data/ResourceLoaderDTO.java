package com.inet.xportal.web.data;

/**
 * A template resource served from the cloud storage: its content and modification time.
 */
public class ResourceLoaderDTO {

    private final String content;
    private final long modified;

    public ResourceLoaderDTO(String content, long modified) {
        this.content = content;
        this.modified = modified;
    }

    public String getContent() {
        return content;
    }

    public long getModified() {
        return modified;
    }
}
