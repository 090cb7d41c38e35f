package com.inet.edxml.header;

/**
 * Status message of an ed.xml exchange: the organization it comes from.
 */
public class MessageStatus {

    private Organization from;

    public Organization getFrom() {
        return from;
    }

    public void setFrom(Organization from) {
        this.from = from;
    }
}
