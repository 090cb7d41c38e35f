/*
 * Pairs a device type with a token and compares instances by both values, with two nulls counting
 * as equal.
 */
package com.inet.xportal.web.data;

public class TokenVariant {
	private final String token;
	private final String deviceType;

	/**
	 * Arguments come in the order device type, then token, which is not the order the fields are
	 * declared in.
	 */
	public TokenVariant(final String deviceType, final String token) {
		this.token = token;
		this.deviceType = deviceType;
	}

	public String getToken() {
		return token;
	}

	public String getDeviceType() {
		return deviceType;
	}

	@Override
	public int hashCode() {
		// Both fields feed a hash built on 31, with null counting as 0, so instances that are
		// equal under equals always share a hash code.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((deviceType == null) ? 0 : deviceType.hashCode());
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		// 完全一样
		final TokenVariant var = (TokenVariant) obj;
		return (token == null ? var.token == null : token.equals(var.token)) && (deviceType == null ? var.deviceType == null : deviceType.equals(var.deviceType));
	}

}
