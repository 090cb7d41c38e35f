/*
 * Serves "plugin/firmemail/list" by passing a keyword and a paging window to the inherited
 * utilBO's firmEmail lookup for the current site and sub-firm profile, and returns its result as
 * JSON.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("pluginfirmemaillist")
@XPortalDataService(roles = "$firm_user", description = "Firm Account service")
@XPortalPageRequest(uri = "plugin/firmemail/list", inherit = true, result = "json-xstream")
public class PluginFirmEmailDataservice extends PluginSubfirmAbstraction {

	@Override
	protected WebDataService service(SiteDataModel siteModel, SubFirmProfile profile, AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		// "keyword" defaults to an empty string; offset and size come from getPageOffset and
		// getPageSize on the same parameter map, and a null from firmEmail is wrapped as is.
		return new ObjectWebDataservice(utilBO.firmEmail(siteModel, profile,
				XParamUtils.getString("keyword", parameters, ""), getPageOffset(parameters), getPageSize(parameters)));
	}
}
