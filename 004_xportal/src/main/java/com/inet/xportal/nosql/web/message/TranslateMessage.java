/*
 * Event message asking for a message key within a group to be translated from language into each
 * language listed in multilangual.
 */
package com.inet.xportal.nosql.web.message;

import com.inet.xportal.web.event.EventMessage;

/**
 * Asks to translate a message key (text in language) into the languages listed in multilangual; without text, every key is translated.
 */
public class TranslateMessage implements EventMessage {
    private static final long serialVersionUID = 1L;
    private String group;
    private String messageKey;
    private String language;
    private String text;
    /**
     * The array is stored and returned as the same reference, so a caller that changes it after
     * setMultilangual changes the message too; null is accepted.
     */
    private String[] multilangual;

    public String getGroup() {
        return group;
    }

    public void setGroup( String group ) {
        this.group = group;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey( String messageKey ) {
        this.messageKey = messageKey;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage( String language ) {
        this.language = language;
    }

    public String getText() {
        return text;
    }

    public void setText( String text ) {
        this.text = text;
    }

    public String[] getMultilangual() {
        return multilangual;
    }

    public void setMultilangual( String[] multilangual ) {
        this.multilangual = multilangual;
    }
}
