/*
 * An event message that carries one TaskRequest object, set and read through a plain getter and
 * setter.
 */
package com.inet.xportal.framecore.message;

import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.web.event.EventMessage;

public class AdditionalRequestMessage implements EventMessage {

    private static final long serialVersionUID = -8316255191034691415L;

    private TaskRequest taskReq;

    public TaskRequest getTaskReq() {
        return taskReq;
    }

    public void setTaskReq(TaskRequest taskReq) {
        this.taskReq = taskReq;
    }

}
