/*
 * Carries a graph id and a list of task strings. Unlike the other messages here, it does not
 * implement EventMessage. Its list starts empty and can be filled through getTasks() without a
 * setter call.
 */
package com.inet.workflow.web.event;

import java.util.ArrayList;
import java.util.List;

public class NodeBacktrackMessage {

    private String graphID;
    private List<String> tasks = new ArrayList<String>();

    public String getGraphID() {
        return graphID;
    }

    public void setGraphID(String graphID) {
        this.graphID = graphID;
    }

    public List<String> getTasks() {
        return tasks;
    }

    public void setTasks(List<String> tasks) {
        this.tasks = tasks;
    }
}
