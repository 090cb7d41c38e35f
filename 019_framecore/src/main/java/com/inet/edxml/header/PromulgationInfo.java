/*
 * Holds the place and date of promulgation; the builder writes the date with
 * EdXmlBuilder.DATE_FORMAT only when it is non-null, and the parser reads it back with the same
 * pattern.
 */
package com.inet.edxml.header;

import java.util.Date;

/**
 * Where and when a document was promulgated.
 */
public class PromulgationInfo {

    private String place;
    private Date promulgationDate;

    public PromulgationInfo() {
    }

    public PromulgationInfo(String place, Date promulgationDate) {
        this.place = place;
        this.promulgationDate = promulgationDate;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Date getPromulgationDate() {
        return promulgationDate;
    }

    public void setPromulgationDate(Date promulgationDate) {
        this.promulgationDate = promulgationDate;
    }
}
