/*
 * Stores the running instances of the process graphs in the "workflow-process-instance" collection
 * through the MagicContentBO base, which reads each record back as a ProcessInstanceModel. Its one
 * custom step is the child conversion map, which governs how the entries of an instance's
 * "variables" map are read back.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The running instances of the process graphs (ProcessInstanceModel).
 */
@Named("WorkflowProcessInstanceBO")
public class ProcessInstanceBO extends MagicContentBO<ProcessInstanceModel> {

    @Inject
    protected ProcessInstanceBO(MagicContentBF contentBF) {
        super(contentBF, "workflow-process-instance");
    }

    /**
     * The values of the variables map convert to VariableProxy.
     */
    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        Map<String, Class<?>> children = new HashMap<String, Class<?>>();
        // The key is the model field "variables", so the reject service gets VariableProxy objects
        // when it copies instance.getVariables() into a GlobalVariable.
        children.put("variables", VariableProxy.class);
        return children;
    }

    @Override
    protected Class<ProcessInstanceModel> getClassConvetor() {
        return ProcessInstanceModel.class;
    }
}
