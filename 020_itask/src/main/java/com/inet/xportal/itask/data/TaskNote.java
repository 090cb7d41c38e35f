package com.inet.xportal.itask.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A note of a user on a request or task (comment, reject reason, worker mark), created now,
 * with who has read it. Two notes are equal when the same user (senderCode) sent them, so a
 * user is found in a task's worker list by a new note of his.
 */
public class TaskNote implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sender;
    private String senderCode;
    private String note;
    private long created = System.currentTimeMillis();
    private List<ViewData> views = new ArrayList<ViewData>();

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderCode() {
        return senderCode;
    }

    public void setSenderCode(String senderCode) {
        this.senderCode = senderCode;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public List<ViewData> getViews() {
        return views;
    }

    public void setViews(List<ViewData> views) {
        this.views = views;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaskNote)) {
            return false;
        }
        String other = ((TaskNote) obj).senderCode;
        return senderCode == null ? other == null : senderCode.equals(other);
    }

    @Override
    public int hashCode() {
        return senderCode == null ? 0 : senderCode.hashCode();
    }
}
