package com.inet.workflow.web.rule;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.model.TaskModel;

/**
 * A business rule evaluated for a task of a running process: it gives the value of its rule
 * context from the process variables.
 */
public abstract class RuleBusiness {

    public abstract Object execution(GlobalVariable variable, TaskModel model);

    /**
     * The value of the process variable; a resolved VariableProxy gives its value.
     */
    protected Object getVariable(GlobalVariable variable, String name) {
        if (variable == null) {
            return null;
        }
        Object obj = variable.getVariable(name);
        if (obj instanceof VariableProxy && !((VariableProxy) obj).isProxy()) {
            return ((VariableProxy) obj).getValue();
        }
        return obj;
    }
}
