/*
 * A plain bean sent as an event message that records one logged action: the object acted on, the
 * application, the action and the logger. Each field is read and written only through its own
 * getter and setter, with no checks, so any of them may stay null.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;

/**
 * An action to log: the object acted on, the application, the action and who did it.
 */
public class SystemLogMessage implements EventMessage {
    private static final long serialVersionUID = 1L;
    /**
     * Any type is accepted, so a reader must cast it to what it expects.
     */
    private Object object;
    private String application;
    private String action;
    private String logger;

    public Object getObject() {
        return object;
    }

    public void setObject( Object object ) {
        this.object = object;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication( String application ) {
        this.application = application;
    }

    public String getAction() {
        return action;
    }

    public void setAction( String action ) {
        this.action = action;
    }

    public String getLogger() {
        return logger;
    }

    public void setLogger( String logger ) {
        this.logger = logger;
    }
}
