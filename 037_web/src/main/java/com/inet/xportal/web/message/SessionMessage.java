package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;

/**
 * The session message for HTTP user authentication session.
 *
 */
public class SessionMessage implements EventMessage {

    private static final long serialVersionUID = 8338119388172817489L;

    // The firm, it's better to be using the identical id.
    private String firmContext;

    private String cloudDomain;

    // need to create or drop the session objects.
    private boolean created = true;

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext(String firmContext) {
        this.firmContext = firmContext;
    }

    public String getCloudDomain() {
        return cloudDomain;
    }

    public void setCloudDomain(String cloudDomain) {
        this.cloudDomain = cloudDomain;
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

}
