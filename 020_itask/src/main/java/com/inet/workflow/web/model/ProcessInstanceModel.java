/*
 * Holds a process instance as identifying strings plus a name-to-VariableProxy map. The strings
 * start null while the map starts empty, and all accessors store and return references without
 * copying.
 */
package com.inet.workflow.web.model;

import com.inet.workflow.web.data.VariableProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * A running instance of a process graph: its status and its variables; stored in "workflow-process-instance".
 */
public class ProcessInstanceModel {

    private String uuid;
    private String graphUUID;
    /**
     * A free-form string; no set of allowed values is enforced here.
     */
    private String status;
    private String author;
    private String authorName;
    /**
     * The getter hands out this live map, so a caller's put or remove changes the instance
     * directly. It is never null unless setVariables(null) is called.
     */
    private Map<String, VariableProxy> variables = new HashMap<String, VariableProxy>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGraphUUID() {
        return graphUUID;
    }

    public void setGraphUUID(String graphUUID) {
        this.graphUUID = graphUUID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public Map<String, VariableProxy> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, VariableProxy> variables) {
        this.variables = variables;
    }
}
