/*
 * Forwards a marketplace profile request to a remote server. It appends the serviceprofile path to
 * the given base URL and passes the request params and the firm profile to RestEasy3Util.postJson.
 * The returned string is parsed into a generic JSONObject, wrapped in an ObjectWebDataservice and
 * returned.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * Registered under the bean name pluginmarketplaceprofile, open only to the $firm_deployer role,
 * and answered as json-xstream at plugin/marketplace/profile.
 */
@Named("pluginmarketplaceprofile")
@XPortalDataService(roles = { "$firm_deployer" }, description = "Plugin Profile service")
@XPortalPageRequest(uri = "plugin/marketplace/profile", result = "json-xstream")
public class PluginServiceProfileDataservice extends PluginAbstractDataService {

	@Override
	protected WebDataService service(FirmProfileModel model, String baseUrl, Map<String, String> params,
			AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {
		if (!baseUrl.endsWith("/")) {
			baseUrl = baseUrl + "/";
		}
		baseUrl = baseUrl + "serviceprofile";
		logger.debug("Request to server: {}", baseUrl);
		String result = RestEasy3Util.postJson(baseUrl, params, model);
		logger.debug("Result: {}", result);
		// The remote reply is kept as an untyped JSONObject.
		return new ObjectWebDataservice(JSONUtils.toObject(result, JSONObject.class));
	}
}
