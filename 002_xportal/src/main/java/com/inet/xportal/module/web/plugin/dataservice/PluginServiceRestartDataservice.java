/*
 * Sends a restart request to the remote server's restart endpoint, posting the params and firm
 * profile through RestEasy3Util.postJson. It answers with the firm profile it was given, not with
 * the server's reply.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.Map;

import javax.inject.Named;

@Named("cloudpluginservicerestart")
@XPortalDataService(roles = { "$firm_deployer" }, description = "Service restart")
@XPortalPageRequest(uri = "plugin/service/restart", result = "json-xstream")
public class PluginServiceRestartDataservice extends PluginAbstractDataService {

	@Override
	protected WebDataService service(FirmProfileModel model, String baseUrl, Map<String, String> params, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {
		if (!baseUrl.endsWith("/")) {
			baseUrl = baseUrl + "/";
		}
		baseUrl = baseUrl + "restart";
		logger.debug("Request to server: {}", baseUrl);
		// The reply is only written to the debug log and is never parsed.
		String result = RestEasy3Util.postJson(baseUrl, params, model);
		logger.debug("Result: {}", result);
		// Returns the same model passed in.
		return new ObjectWebDataservice(model);
	}

}
