package com.inet.xportal.web.data;

import java.io.Serializable;

/**
 * A template resource served from the cloud storage: its content and modification time.
 * Serializable, as it is kept in the shared cloud resource cache.
 */
public class ResourceLoaderDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private long modified;

    public ResourceLoaderDTO() {
    }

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

    public void setContent(String content) {
        this.content = content;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }
}
