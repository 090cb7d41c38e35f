/*
 * Event message carrying a module name and a usercode, both plain Strings that are null until set.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;

/**
 * A use of a module by a user.
 */
public class ModuleUsageMessage implements EventMessage {
    /**
     * Fixed at 1L. When instances are serialized, Java compares this value on reading and rejects
     * a mismatch.
     */
    private static final long serialVersionUID = 1L;
    private String module;
    private String usercode;

    public String getModule() {
        return module;
    }

    public void setModule( String module ) {
        this.module = module;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode( String usercode ) {
        this.usercode = usercode;
    }
}
