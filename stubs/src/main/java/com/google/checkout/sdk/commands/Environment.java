// Stand-in for com.google.checkout.sdk.commands.Environment of the Google Checkout Java SDK
// (service discontinued, SDK not served by any registry). Only the constants callers use.
package com.google.checkout.sdk.commands;

public enum Environment {
	SANDBOX, PRODUCTION
}
