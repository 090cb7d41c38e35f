/*
 * An event message that names a request and an additional record by string IDs, together with a
 * status string that callers may replace.
 */
package com.inet.xportal.framecore.message;

import com.inet.xportal.web.event.EventMessage;

public class MsCoreMessage implements EventMessage {

    private String requestID;
    private String additionalID;
    private String status;

    /**
     * Every new message starts with status "MSCORE_SUBMIT", which stays until setStatus replaces
     * it.
     */
    public MsCoreMessage() {
        status = "MSCORE_SUBMIT";
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getAdditionalID() {
        return additionalID;
    }

    public void setAdditionalID(String additionalID) {
        this.additionalID = additionalID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
