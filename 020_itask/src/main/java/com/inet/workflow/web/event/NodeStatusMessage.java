/*
 * Event payload pushed through PushEventBO when a process instance is finished. The reject service
 * fills all five fields: rejected set to true, the instance uuid, a GlobalVariable built from the
 * instance, and the current user's code and name as executor.
 */
package com.inet.workflow.web.event;

import com.inet.workflow.web.GlobalVariable;
import com.inet.xportal.web.event.EventMessage;

/**
 * Sent when a running process ends, completed or rejected: the process variables and the executor.
 */
public class NodeStatusMessage implements EventMessage {

    private static final long serialVersionUID = 1L;

    private GlobalVariable variable;
    /**
     * Starts false, and only the reject path shown sets it to true, so false stands for a
     * completed process.
     */
    private boolean rejected;
    private String processUUID;
    /**
     * Code and display name of the user who ended the process, taken from the security principal
     * and alias; they can differ from the variable's author.
     */
    private String executorCode;
    private String executorName;

    public GlobalVariable getVariable() {
        return variable;
    }

    public void setVariable(GlobalVariable variable) {
        this.variable = variable;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public String getProcessUUID() {
        return processUUID;
    }

    public void setProcessUUID(String processUUID) {
        this.processUUID = processUUID;
    }

    public String getExecutorCode() {
        return executorCode;
    }

    public void setExecutorCode(String executorCode) {
        this.executorCode = executorCode;
    }

    public String getExecutorName() {
        return executorName;
    }

    public void setExecutorName(String executorName) {
        this.executorName = executorName;
    }
}
