/*
 * Holds one StatusHeader; the no-argument constructor leaves it null until setHeader is called.
 */
package com.inet.edxml;

import com.inet.edxml.header.StatusHeader;

/**
 * An ed.xml status message.
 */
public class Status {

    private StatusHeader header;

    public Status() {
    }

    public Status(StatusHeader header) {
        this.header = header;
    }

    public StatusHeader getHeader() {
        return header;
    }

    public void setHeader(StatusHeader header) {
        this.header = header;
    }
}
