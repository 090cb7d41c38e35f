/*
 * Pairs a bean class with a map from method name to the fact type name that method supplies, so a
 * rule pattern naming that type can be traced back to the method.
 */
package com.inet.xportal.rule.data;

import java.io.Serializable;
import java.util.Map;

public class BusinessAction implements Serializable {

	private static final long serialVersionUID = -814224712526378795L;

	private final Class<?> bizClazz;
	private final Map<String, String> methods;

	public BusinessAction(Class<?> bizClazz, Map<String, String> methods) {
		this.bizClazz = bizClazz;
		this.methods = methods;
	}

	public Class<?> getBizClazz() {
		return bizClazz;
	}

	public Map<String, String> getMethods() {
		return methods;
	}
}
