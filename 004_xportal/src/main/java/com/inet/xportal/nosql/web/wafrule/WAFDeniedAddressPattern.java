/*
 * Rejects the request, when the firewall is enabled, if the remote address matches a cached regex
 * from the shared CLOUD-MNGM profile or, checked next, from the current firm's profile; the first
 * match throws.
 */
package com.inet.xportal.nosql.web.wafrule;

import com.inet.xportal.nosql.web.cache.WAFProfilePattern;
import com.inet.xportal.web.annotation.XPortalWAFAction;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebFirewallException;
import com.inet.xportal.web.waf.Action;

import java.util.regex.Pattern;

import javax.inject.Named;

/**
 * WAF check denied address pattern from setting
 *
 */
@Named("WAFDeniedAddressPattern")
@XPortalWAFAction
public class WAFDeniedAddressPattern extends Action {

	@Override
	public void filter() throws WebFirewallException {
		if (ConfigureLoader.INSTANCE.wafApplied()) {
			// profile for Cloud Management Portal System
			for (Pattern pattern : WAFProfilePattern.INSTANCE.patterns("CLOUD-MNGM")) {
				// find() accepts a match anywhere in the address, so an unanchored pattern such as
				// 10\.0 also matches 110.0.0.1.
				if (pattern.matcher(this.getRemoteAddress()).find()) {
					throw new WebFirewallException("Address [" + this.getRemoteAddress() + "] is denied by system!");
				}
			}

			// profile for firm
			for (Pattern pattern : WAFProfilePattern.INSTANCE.patterns(this.getWebscope().getFirmPrefix())) {
				if (pattern.matcher(this.getRemoteAddress()).find()) {
					throw new WebFirewallException("Address [" + this.getRemoteAddress() + "] is denied by system!");
				}
			}
		}
	}
}
