/*
 * A policy name with its value. Equality and hash ignore the value, so a set holds one value per
 * policy, and adding another value for a policy already present leaves the old one in place.
 */
package com.inet.xportal.module.web.data;

/**
 * Value of one restriction policy. Two values are equal when their policies are.
 */
public class RestrictValue {

	private String policy;
	private String value;

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		RestrictValue other = (RestrictValue) obj;
		return java.util.Objects.equals(policy, other.policy);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(policy);
	}

}
