/*
 * Fetches the current user's offline messages from the unified push server with a GET and returns
 * them as a SearchDTO of MessageOffline items. If the user has no key pair, it returns an empty
 * SearchDTO without calling the server.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.unifiedpush.model.MessageOffline;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

@Named("unifiedpushmsghello")
@XPortalDataService(roles = "$firm_user", description = "Unified Push service")
@XPortalPageRequest(uri = "message/hello", result = "json-xstream")
public class MessageOfflineDataservice extends AbstractDataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		ClientPairKey apikey = this.loadApiKey();
		if (apikey != null) {
			Map<String, String> searchParams = new HashMap<>();
			// This endpoint takes apikey and seckey without the underscore prefix that the task
			// and read-mark services use.
			searchParams.put("apikey", apikey.getApikey());
			searchParams.put("seckey", apikey.getSecretkey());
			logger.debug("Get Unified path {}", pushBO.getUnifiedServer());
			String servicePath = pushBO.getUnifiedServer();
			// Uses the same single-slash join as the other services, so the endpoint becomes base
			// plus service/message/hello.
			if (servicePath.endsWith("/")) {
				servicePath += "service/message/hello";
			} else {
				servicePath += "/service/message/hello";
			}
			logger.debug("Request to server: {}", servicePath);
			String value = RestEasy3Util.getJson(servicePath, searchParams);
			logger.debug("Value :{}", value);
			// The JSON body is converted into a SearchDTO whose items are read as MessageOffline
			// objects.
			return new ObjectWebDataservice(SearchDTOUtil.convert(value, MessageOffline.class));
		}
		return new ObjectWebDataservice(new SearchDTO());
	}

}
