/*
 * Checks the unified push server with a GET to its ping endpoint, using the current user's key
 * pair, and wraps the reply as {"result": ...}. It returns "{}" when there is no key pair. At bean
 * start-up it also registers a chat application entry in MobileUriManager, keyed by the configured
 * webchat server address.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MobileUriManager;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

@Named("unifiedpushpingmessage")
@XPortalDataService(roles = "$community", description = "Unified Push service")
@XPortalPageRequest(uri = "unifiedpush/ping", inherit = true, result = "json-string")
public class PingMessageDataservice extends AbstractDataServiceMarker implements BeanInitiateInvoke {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		ClientPairKey apikey = this.loadApiKey();
		if (apikey != null) {
			Map<String, String> searchParams = new HashMap<>();
			searchParams.put("_apikey", apikey.getApikey());
			searchParams.put("_seckey", apikey.getSecretkey());
			logger.debug("Get Unified path {}", pushBO.getUnifiedServer());
			String servicePath = pushBO.getUnifiedServer();
			// The endpoint is base plus service/ping, with exactly one slash between them.
			if (servicePath.endsWith("/")) {
				servicePath += "service/ping";
			} else {
				servicePath += "/service/ping";
			}
			logger.debug("Request to server: {}", servicePath);
			String value = RestEasy3Util.getJson(servicePath, searchParams);
			logger.debug("Value :{}", value);
			// The reply text is placed, as it is, between the quotes of the result value.
			return new ObjectWebDataservice("{\"result\":\"" + value + "\"}");
		}
		return new ObjectWebDataservice("{}");
	}

	/**
	 * This runs through the BeanInitiateInvoke interface. It dereferences pushBO, so the injected
	 * config must already be present when it runs.
	 */
	@Override
	public void init() {
		// Init application
		ApplicationDTO application = new ApplicationDTO();
		application.setName("iCloud Chating");
		application.setIcon("iChat");
		// The homepage and the prefix URI are both the webchat server address, and the homepage is
		// also the key under which the entry is registered.
		application.setHomepage(pushBO.getWebchatServer());
		application.setPrefixUri(pushBO.getWebchatServer());
		application.setPattern("iChat");
		MobileUriManager.INSTANCE.urls().setItem(application.getHomepage(), application);
	}

}
