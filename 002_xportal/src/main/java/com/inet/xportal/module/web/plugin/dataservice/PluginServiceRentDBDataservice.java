/*
 * Asks the remote server to set up a database for the firm. It appends setupdb to the base URL and
 * posts the request params with the firm profile through RestEasy3Util.postJson. The JSON reply is
 * mapped onto a FirmServiceConfigModel and returned as an ObjectWebDataservice.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.module.web.model.FirmServiceConfigModel;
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

@Named("pluginmarketplacedatabase")
@XPortalDataService(roles = { "$firm_deployer" }, description = "Database service")
@XPortalPageRequest(uri = "plugin/marketplace/database", result = "json-xstream")
public class PluginServiceRentDBDataservice extends PluginAbstractDataService {

	@Override
	protected WebDataService service(FirmProfileModel model, String baseUrl, Map<String, String> params, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {

		if (!baseUrl.endsWith("/")) {
			baseUrl = baseUrl + "/";
		}
		baseUrl = baseUrl + "setupdb";
		logger.debug("Request to server: {}", baseUrl);
		String result = RestEasy3Util.postJson(baseUrl, params, model);
		logger.debug("Result: {}", result);
		// The reply must be JSON that fits FirmServiceConfigModel, because that typed model is
		// what the caller receives.
		return new ObjectWebDataservice(JSONUtils.toObject(result, FirmServiceConfigModel.class));
	}
}
