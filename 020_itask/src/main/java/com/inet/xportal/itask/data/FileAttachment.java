/*
 * Describes one stored file by content id, form field name, file name, MIME type and size, all
 * held in plain fields with no checks. The strings start null and size starts at 0.
 */
package com.inet.xportal.itask.data;

public class FileAttachment {

    /**
     * There is no equals override, so list lookups such as those on TaskUIForm.forms match by
     * identity, not by contentID.
     */
    private String contentID;
    private String fieldname;
    private String filename;
    private String mimetype;
    private long size;

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
