package com.inet.xportal.web.interfaces;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Map;

/**
 * A data service whose result can also be gathered (converged) outside its own request: converge
 * returns the same data the service answers with.
 */
public interface BeanConverge {

	Object converge(AbstractBaseAction action, Map<String, Object> properties) throws WebOSBOException;
}
