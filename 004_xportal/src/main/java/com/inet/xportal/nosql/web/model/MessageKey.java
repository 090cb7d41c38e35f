package com.inet.xportal.nosql.web.model;

/**
 * A message text of a key in a group and language; locked is the time it was locked against automatic translation (0: not locked).
 */
public class MessageKey {
    private String uuid;
    private String group;
    private String language;
    private String messageKey;
    private String text;
    private long locked;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup( String group ) {
        this.group = group;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage( String language ) {
        this.language = language;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey( String messageKey ) {
        this.messageKey = messageKey;
    }

    public String getText() {
        return text;
    }

    public void setText( String text ) {
        this.text = text;
    }

    public long getLocked() {
        return locked;
    }

    public void setLocked( long locked ) {
        this.locked = locked;
    }
}
