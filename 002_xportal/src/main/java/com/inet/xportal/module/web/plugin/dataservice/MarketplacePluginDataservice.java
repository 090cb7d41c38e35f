/*
 * Passes the raw request parameters straight to the marketplace plugin query and returns its
 * result.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("marketplacepluginlist")
@XPortalPageRequest(uri = "marketplace/pluginlist", result = "json-xstream", inherit = true)
@XPortalDataService(description = "Plugin service")
public class MarketplacePluginDataservice extends PluginSubfirmAbstraction {

	@Override
	protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile doamin, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		// The whole input map goes through as query criteria. Unlike the firm plugin list, no
		// "pluginByIds" filter is added.
		return new ObjectWebDataservice(marketplace().pluginQuery(inputParams));
	}
}
