/*
 * Event message carrying a text, a suggested translation of it, and the source and target language
 * codes. Fields are plain strings with no checks, so a message with null languages passes through
 * unchanged.
 */
package com.inet.xportal.nosql.web.message;

import com.inet.xportal.web.event.EventMessage;

/**
 * A translation suggestion: text, suggested translation, source and target language.
 */
public class SuggestionMessage implements EventMessage {
    private static final long serialVersionUID = 1L;
    /**
     * Nothing here checks that srclang and targetlang differ or that either is set.
     */
    private String srclang;
    private String targetlang;
    private String text;
    private String suggestion;

    public String getSrclang() {
        return srclang;
    }

    public void setSrclang( String srclang ) {
        this.srclang = srclang;
    }

    public String getTargetlang() {
        return targetlang;
    }

    public void setTargetlang( String targetlang ) {
        this.targetlang = targetlang;
    }

    public String getText() {
        return text;
    }

    public void setText( String text ) {
        this.text = text;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion( String suggestion ) {
        this.suggestion = suggestion;
    }
}
