/*
 * Returns the list of marketplace application types. service fetches MarketplaceFactory from
 * ProxyServiceManager and wraps its type list for the caller. On any failure it logs the error,
 * records a PROXY_FAIL violation on the action and throws WebOSBOException.
 */
package com.inet.xportal.nosql.web.marketplace;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.ProxyServiceManager;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

public abstract class MarketplaceTypeAbstraction extends PluginSubfirmAbstraction {
	protected final WebDataService service(SiteDataModel site, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> serviceInput) throws WebOSBOException {
		try {
			MarketplaceFactory factory = ProxyServiceManager.INSTANCE
					.service(MarketplaceFactory.class);
			// The type list needs no input, so site, firm and serviceInput are not used in this
			// call.
			return new ListWebDataservice(factory.type());
		} catch (Throwable e) {
			logger.error("Proxy load fail.", e);
			action.getViolation().add(new ViolationDTO("PROXY", "PROXY", 1, "PROXY_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
	}
}
