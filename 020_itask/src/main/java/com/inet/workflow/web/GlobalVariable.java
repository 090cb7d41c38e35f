package com.inet.workflow.web;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables of a running process, with the process id and its author.
 */
public class GlobalVariable {

    private String process;
    private String author;
    private String authorName;
    private Map<String, Object> variables = new HashMap<String, Object>();

    /**
     * The value of the variable; it may be a VariableProxy.
     */
    public Object getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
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
}
