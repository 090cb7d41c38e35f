package com.inet.xportal.web.interfaces;

import com.inet.xportal.web.action.AbstractBaseAction;

/**
 * Provides a global variable for a request action.
 *
 */
public interface BeanGlobalVariable {

    /**
     * build the global variable.
     * @param action    current request action
     * @return          global variable for request
     */
    public Object variable(AbstractBaseAction action);
}
