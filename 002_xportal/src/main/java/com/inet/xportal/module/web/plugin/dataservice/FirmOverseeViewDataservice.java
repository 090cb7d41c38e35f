/*
 * Returns the oversee records for the current firm user on "plugin/firmoversee/view". It queries
 * by the organization id resolved from the site and sub-firm, the "application" request parameter
 * and the logged-in principal. The result is returned as JSON, with an empty SearchDTO substituted
 * when the query returns null.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.FirmOverseeBO;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Firm Oversee for firm.
 * 
 * 
 */
@Named("pluginfirmoverseeview")
@XPortalDataService(roles = "$firm_user", description = "Firm service")
@XPortalPageRequest(uri = "plugin/firmoversee/view", inherit = true, result = "json-xstream")
public class FirmOverseeViewDataservice extends PluginSubfirmAbstraction {

	/**
	 * Injected store that is queried for oversee data.
	 */
	@Inject
	private FirmOverseeBO overseeBO;

	/**
	 * 
	 * @see com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction#service(com.inet.xportal.nosql.web.model.SiteDataModel,
	 *      com.inet.xportal.nosql.web.model.SubFirmProfile,
	 *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile firm,
			AbstractBaseAction action, Map<String, Object> parameter)
			throws WebOSBOException {
		// The principal comes from SecurityUtil rather than from the action, so the query is
		// scoped to the current security subject.
		SearchDTO array = overseeBO.query(
				FirmServiceUtil.getOrganId(site, firm),
				XParamUtils.getString("application", parameter),
				SecurityUtil.getPrincipal());
		// Callers receive an empty result rather than null when nothing is found.
		if (array == null) {
			array = new SearchDTO();
		}
		return new ObjectWebDataservice(array);
	}
}
