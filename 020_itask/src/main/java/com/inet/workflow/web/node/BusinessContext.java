package com.inet.workflow.web.node;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.model.GraphProcessModel;

/**
 * What a node business runs in: the graph of the process and the process variables.
 */
public class BusinessContext {

    private final GraphProcessModel graph;
    private final GlobalVariable processVariable;

    public BusinessContext(GraphProcessModel graph, GlobalVariable processVariable) {
        this.graph = graph;
        this.processVariable = processVariable;
    }

    public GraphProcessModel GraphModel() {
        return graph;
    }

    public GlobalVariable getProcessVariable() {
        return processVariable;
    }
}
