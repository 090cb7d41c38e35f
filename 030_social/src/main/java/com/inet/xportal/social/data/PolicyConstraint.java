/*
 * Mutable bean for one sharing constraint: a firm code, a policy name, display text and an inherit
 * flag. copy returns a new instance with the same four values. Equality compares only frcode and
 * policy, each through SocialUtil.strEquals.
 */
package com.inet.xportal.social.data;

import com.inet.xportal.social.util.SocialUtil;

public class PolicyConstraint {

	private String frcode;

	/**
	 * New constraints default to the COMPANY policy until setPolicy changes it.
	 */
	private String policy = PolicyType.COMPANY.name();

	private String display;

	private boolean inherit = false;

	public String getFrcode() {
		return frcode;
	}

	public void setFrcode(String frcode) {
		this.frcode = frcode;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public boolean isInherit() {
		return inherit;
	}

	public void setInherit(boolean inherit) {
		this.inherit = inherit;
	}

	public PolicyConstraint copy() {
		PolicyConstraint constraint = new PolicyConstraint();
		constraint.setFrcode(frcode);
		constraint.setPolicy(policy);
		constraint.setDisplay(display);
		constraint.setInherit(inherit);
		return constraint;
	}

	/**
	 * display and inherit are ignored, so two constraints that differ only in those fields compare
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		PolicyConstraint constraint = (PolicyConstraint) obj;
		return SocialUtil.strEquals(frcode, constraint.frcode) && SocialUtil.strEquals(policy, constraint.policy);
	}
}
