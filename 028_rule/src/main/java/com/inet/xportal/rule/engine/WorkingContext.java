/*
 * Base for the object that rules see as global $ctx; rules built by ruleBuilder record their name
 * here when they fire.
 */
package com.inet.xportal.rule.engine;

public abstract class WorkingContext {

	private String ruleID;

	public String getRuleID() {
		return ruleID;
	}

	public void setRuleID(String ruleID) {
		this.ruleID = ruleID;
	}
}
