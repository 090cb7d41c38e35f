/*
 * Event message reporting the bytes used by one module within one firm domain. size is a long, so
 * totals above 2,147,483,647 bytes fit; it starts at 0 until set.
 */
package com.inet.xportal.nosql.web.message;

import com.inet.xportal.web.event.EventMessage;

/**
 * Storage used (size in bytes) by a module of a firm domain.
 */
public class QuotationMessage implements EventMessage {
    private static final long serialVersionUID = 1L;
    private String domain;
    private String module;
    private long size;

    public String getDomain() {
        return domain;
    }

    public void setDomain( String domain ) {
        this.domain = domain;
    }

    public String getModule() {
        return module;
    }

    public void setModule( String module ) {
        this.module = module;
    }

    public long getSize() {
        return size;
    }

    public void setSize( long size ) {
        this.size = size;
    }
}
