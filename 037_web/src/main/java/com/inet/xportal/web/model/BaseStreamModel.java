/*
 * Abstract metadata for a streamed response: content type, file name, and a caching flag that
 * starts true. Subclasses can override the getters to fix these values whatever the fields hold.
 */
package com.inet.xportal.web.model;

public abstract class BaseStreamModel {
    protected String contentType;

    protected boolean allowCaching = true;

    protected String fileName;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isAllowCaching() {
        return allowCaching;
    }

    public void setAllowCaching(boolean allowCaching) {
        this.allowCaching = allowCaching;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
