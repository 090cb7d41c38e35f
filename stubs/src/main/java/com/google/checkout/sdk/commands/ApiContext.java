// Stand-in for com.google.checkout.sdk.commands.ApiContext of the Google Checkout Java SDK
// (a plain stand-in, not the Google Checkout service, which is discontinued): it only holds the
// merchant settings callers pass in and makes no network calls.
package com.google.checkout.sdk.commands;

public class ApiContext {

	private final Environment environment;
	private final String merchantId;
	private final String merchantKey;
	private final String currencyCode;

	public ApiContext(Environment environment, String merchantId, String merchantKey, String currencyCode) {
		this.environment = environment;
		this.merchantId = merchantId;
		this.merchantKey = merchantKey;
		this.currencyCode = currencyCode;
	}
}
