/*
 * Event message carrying a firm context with its request and session counts, plus an identifier.
 * Both counts are ints that default to 0 and are stored as given, so negative or overflowed values
 * pass through unchanged.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;

/**
 * Request and session counts of a firm.
 */
public class RequestCountMessage implements EventMessage {
    /**
     * Fixed at 1L. Java serialization checks this value when reading an instance back.
     */
    private static final long serialVersionUID = 1L;
    private String uuid;
    private String firmContext;
    private int requestCount;
    private int sessionCount;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext( String firmContext ) {
        this.firmContext = firmContext;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount( int requestCount ) {
        this.requestCount = requestCount;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount( int sessionCount ) {
        this.sessionCount = sessionCount;
    }
}
