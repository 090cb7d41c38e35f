/*
 * Lists the marketplace categories for one application type. A subclass picks the type from the
 * site, firm, action and input. service fetches MarketplaceFactory from ProxyServiceManager, asks
 * it for the category list and wraps that list for the caller.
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

public abstract class MarketplaceCategoryAbstraction extends PluginSubfirmAbstraction {
	protected abstract String getType(SiteDataModel site, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> serviceInput);

	protected final WebDataService service(SiteDataModel site, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> serviceInput) throws WebOSBOException {
		try {
			MarketplaceFactory factory = ProxyServiceManager.INSTANCE
					.service(MarketplaceFactory.class);
			// getType runs inside the try, so an exception it throws is reported as a PROXY_FAIL
			// violation, the same way a failed factory lookup is.
			return new ListWebDataservice(factory.category(getType(site, firm, action, serviceInput)));
		} catch (Throwable e) {
			logger.error("Proxy load fail.", e);
			action.getViolation().add(new ViolationDTO("PROXY", "PROXY", 1, "PROXY_FAIL"));
			throw new WebOSBOException("Bad request!");
		}

	}
}
