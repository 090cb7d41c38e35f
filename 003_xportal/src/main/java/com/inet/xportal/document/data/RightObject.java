package com.inet.xportal.document.data;

/**
 * One permission entry: the code (user ID, role name or RightType.ALL) and the RightType name it
 * holds. Two entries are equal when their codes are equal, so a list is looked up by code.
 */
public class RightObject {
	private String code;
	private String right;

	public String getCode() {
		return code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String getRight() {
		return right;
	}

	public void setRight(final String right) {
		this.right = right;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RightObject)) {
			return false;
		}
		final String other = ((RightObject) obj).code;
		return code == null ? other == null : code.equals(other);
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}
}
