/*
 * Event payload for one task node of a running process. It pairs the graph definition and the task
 * record with the process variables and the user who acted. It mirrors NodeStatusMessage's
 * variable, process uuid and executor fields but has no rejected flag, since the TaskModel it
 * carries holds the task's own status.
 */
package com.inet.workflow.web.event;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.web.event.EventMessage;

/**
 * Sent when a task node of a running process is opened or executed: the graph, the task, the process variables and the executor.
 */
public class SynchNodeMessage implements EventMessage {

    private static final long serialVersionUID = 1L;

    /**
     * The whole graph and task models travel with the message, so a listener can act on them
     * without loading them again by id.
     */
    private GraphProcessModel graph;
    private TaskModel task;
    private GlobalVariable variable;
    private String processUUID;
    /**
     * Code and display name of the acting user, filled the same way as in NodeStatusMessage.
     */
    private String executorCode;
    private String executorName;

    public GraphProcessModel getGraph() {
        return graph;
    }

    public void setGraph(GraphProcessModel graph) {
        this.graph = graph;
    }

    public TaskModel getTask() {
        return task;
    }

    public void setTask(TaskModel task) {
        this.task = task;
    }

    public GlobalVariable getVariable() {
        return variable;
    }

    public void setVariable(GlobalVariable variable) {
        this.variable = variable;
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
