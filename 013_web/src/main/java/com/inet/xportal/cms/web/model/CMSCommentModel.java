/*
 * Mutable bean for one comment; accessors read or replace fields directly, and the attached files
 * are CMSBinaryModel entries whose equality rests on gridfsUUID alone.
 */
package com.inet.xportal.cms.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a news item.
 */
public class CMSCommentModel {
    private String uuid;
    private String item;
    private String itemSubject;
    private String status;
    /**
     * Defaults to 0 until set; the class does not fill it with the current time.
     */
    private long created;
    /**
     * Defaults to false, so a new comment reads as unread.
     */
    private boolean read;
    /**
     * Starts empty; because CMSBinaryModel equality uses gridfsUUID only, contains or remove on
     * this list match any file with the same gridfsUUID, whatever its code.
     */
    private List<CMSBinaryModel> files = new ArrayList<CMSBinaryModel>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getItemSubject() {
        return itemSubject;
    }

    public void setItemSubject(String itemSubject) {
        this.itemSubject = itemSubject;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public List<CMSBinaryModel> getFiles() {
        return files;
    }

    public void setFiles(List<CMSBinaryModel> files) {
        this.files = files;
    }
}
