/*
 * Installs or removes one remote application for a firm. It requires the application id in the
 * "apps" request parameter. It then builds a setupapp URL whose middle segment comes from the
 * optional "remove" flag, posts the params and firm profile through RestEasy3Util.postJson, and
 * converts the reply with SearchDTOUtil into ApplicationModel results. The page request is marked
 * transactional.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.ApplicationModel;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("pluginmarketplacesetupapp")
@XPortalDataService(roles = { "$firm_deployer" }, description = "Application service")
@XPortalPageRequest(uri = "plugin/marketplace/setupapp", transaction = true, result = "json-xstream")
public class PluginServiceRentAppDataservice extends PluginAbstractDataService {

	@Override
	protected WebDataService service(FirmProfileModel model, String baseUrl, Map<String, String> params, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {
		// A missing or empty "apps" value adds an APPLICATION_MISSED violation to the action and
		// throws before any URL is built or any remote call is made.
		String remoteAppUuid = XParamUtils.getString("apps", requestParams);
		if (!StringUtils.hasLength(remoteAppUuid)) {
			logger.error("Application is required");
			action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		if (!baseUrl.endsWith("/")) {
			baseUrl = baseUrl + "/";
		}
		if (XParamUtils.getBoolean("remove", requestParams, false)) {
			baseUrl = baseUrl + "setupapp/1/" + remoteAppUuid;
		} else {
			baseUrl = baseUrl + "setupapp/0/" + remoteAppUuid;
		}
		logger.debug("Request to server: {}", baseUrl);
		String result = RestEasy3Util.postJson(baseUrl, params, model);
		logger.debug("Result: {}", result);
		// SearchDTOUtil.convert reads the reply with ApplicationModel as the item type, unlike the
		// other services, which parse a single object.
		return new ObjectWebDataservice(SearchDTOUtil.convert(result, ApplicationModel.class));
	}
}
