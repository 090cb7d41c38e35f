/*
 * An event message that refers to a task request and an additional record by their string IDs
 * instead of carrying the objects. Both IDs start null until they are set.
 */
package com.inet.xportal.framecore.message;

import com.inet.xportal.web.event.EventMessage;

public class TaskRequestMessage implements EventMessage {

    private static final long serialVersionUID = -5535347409254939331L;

    private String taskRequestID;
    private String additionalID;

    public String getTaskRequestID() {
        return taskRequestID;
    }

    public void setTaskRequestID(String taskRequestID) {
        this.taskRequestID = taskRequestID;
    }

    public String getAdditionalID() {
        return additionalID;
    }

    public void setAdditionalID(String additionalID) {
        this.additionalID = additionalID;
    }
}
