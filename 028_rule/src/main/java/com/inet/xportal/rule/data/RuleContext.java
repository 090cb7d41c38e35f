/*
 * Carries a rule set's DRL text together with, per bean class, the method names whose results must
 * be inserted as facts before those rules fire.
 */
package com.inet.xportal.rule.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RuleContext implements Serializable {

	private static final long serialVersionUID = 6505677820197389133L;

	private final Map<Class<?>, List<String>> actions;

	private String drl;

	public RuleContext(Map<Class<?>, List<String>> actions) {
		this.actions = actions;
	}

	public void setDrl(String drl) {
		this.drl = drl;
	}

	public String getDrl() {
		return drl;
	}

	public Map<Class<?>, List<String>> getActions() {
		return actions;
	}
}
