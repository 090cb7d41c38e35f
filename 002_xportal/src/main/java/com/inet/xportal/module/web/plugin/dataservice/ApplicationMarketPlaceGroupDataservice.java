/*
 * Serves cloud/application/groupmarket to firm users, returning as JSON the marketplace
 * application groups for the request parameters. The marketplace accessor comes from the inherited
 * subfirm base.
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

import net.sf.json.JSONObject;

@Named("cloudapplicationgroupmarket")
@XPortalDataService(roles="$firm_user", description="Application service")
@XPortalPageRequest(uri="cloud/application/groupmarket", inherit=true, result="json-xstream")
public class ApplicationMarketPlaceGroupDataservice extends PluginSubfirmAbstraction {

	@Override
	protected WebDataService service(SiteDataModel siteData, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Any error from the group lookup, including runtime errors, is caught and answered with
		// an empty JSON object instead of being propagated to the action.
		try {
			return new ObjectWebDataservice(marketplace().appGroup(params));
		} catch (Throwable t) {
			return new ObjectWebDataservice(new JSONObject());
		}
	}
}
