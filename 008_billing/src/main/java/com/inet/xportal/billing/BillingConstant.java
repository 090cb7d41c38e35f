/*
 * Holds the role name that guards the billing report and quota services.
 */
package com.inet.xportal.billing;

public interface BillingConstant {

	public static final String ROLE_BILLING_REPORT = "$billing";
}
