package com.inet.workflow.web.node;

import com.inet.workflow.web.data.VariableProxy;

/**
 * Base of the businesses run at the nodes of a process; ctx is set before a hook runs.
 */
public abstract class AbstractBusiness {

    protected BusinessContext ctx;

    public void setContext(BusinessContext ctx) {
        this.ctx = ctx;
    }

    /**
     * The value of the process variable; a resolved VariableProxy gives its value.
     */
    protected Object getVariable(String name) {
        if (ctx == null || ctx.getProcessVariable() == null) {
            return null;
        }
        Object obj = ctx.getProcessVariable().getVariable(name);
        if (obj instanceof VariableProxy && !((VariableProxy) obj).isProxy()) {
            return ((VariableProxy) obj).getValue();
        }
        return obj;
    }
}
