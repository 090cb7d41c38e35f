/*
 * Rejects a request by throwing a WebFirewallException when the firewall is enabled and the
 * denied-address store reports the visitor's remote address as denied under the current firm
 * prefix.
 */
package com.inet.xportal.nosql.web.wafrule;

import com.inet.xportal.nosql.web.bo.DeniedAddressBO;
import com.inet.xportal.web.annotation.XPortalWAFAction;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebFirewallException;
import com.inet.xportal.web.waf.Action;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * WAF check denied address
 *
 */
@Named("WAFDeniedAddress")
@XPortalWAFAction
public class WAFDeniedAddress extends Action {

	/**
	 * Set by injection, and filter calls it without a null check.
	 */
	@Inject
	private DeniedAddressBO deniedBO;

	@Override
	public void filter() throws WebFirewallException {
		// check whether the address of the current visitor is denied
		if (ConfigureLoader.INSTANCE.wafApplied()) {
			if (deniedBO.deniedAddress(this.getWebscope().getFirmPrefix(), this.getRemoteAddress())) {
				throw new WebFirewallException("Address [" + this.getRemoteAddress() + "] is denied by system!");
			}
		}
	}

}
