/*
 * Builds a paged marketplace application listing for a site and firm. Subclasses supply the type
 * and category. service looks up MarketplaceFactory through ProxyServiceManager, reads keyword,
 * order and paging from the request input, and wraps the object the factory returns for the
 * caller.
 */
package com.inet.xportal.nosql.web.marketplace;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.ProxyServiceManager;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

public abstract class MarketplaceApplicationAbstraction extends PluginSubfirmAbstraction {
	protected abstract String getType(SiteDataModel site, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> serviceInput);

	protected abstract String getCategory(SiteDataModel site, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> serviceInput);

	protected final WebDataService service(SiteDataModel site, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> serviceInput) throws WebOSBOException {
		try {
			MarketplaceFactory factory = ProxyServiceManager.INSTANCE
					.service(MarketplaceFactory.class);
			// Type and category come from the subclass hooks before the factory is called. The
			// paging helpers get 0 and 20 as their second arguments.
			return new ObjectWebDataservice(
					factory.application(getType(site, firm, action, serviceInput),
							getCategory(site, firm, action, serviceInput),
							XParamUtils.getString("keyword", serviceInput),
							XParamUtils.getString("order", serviceInput), getPageNumber(serviceInput, 0),
							getPageSize(serviceInput, 20)));
		} catch (Throwable e) {
			// Any failure is logged, recorded on the action as a PROXY_FAIL violation and turned
			// into WebOSBOException. This covers a failed lookup as well as an exception from a
			// subclass hook.
			logger.error("Proxy load fail.", e);
			action.getViolation().add(new ViolationDTO("PROXY", "PROXY", 1, "PROXY_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
	}
}
