/*
 * Sends a POST to the unified push server's echo endpoint with the current user's key pair and
 * returns the reply wrapped in an IdentityDTO. Without a key pair, it returns an IdentityDTO
 * holding "N/A" instead of calling the server.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

@Named("unifiedpushserverecho")
@XPortalDataService(roles = "$community", description = "Unified Push service")
@XPortalPageRequest(uri = "unifiedpush/serverecho", inherit = true, result = "json-xstream")
public class ServerEchoDataservice extends AbstractDataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		ClientPairKey apikey = this.loadApiKey();
		if (apikey != null) {
			Map<String, String> searchParams = new HashMap<>();
			// The keys use the underscore-prefixed names, unlike the handshake service, which
			// sends apikey and seckey.
			searchParams.put("_apikey", apikey.getApikey());
			searchParams.put("_seckey", apikey.getSecretkey());
			logger.debug("Get Unified path {}", pushBO.getUnifiedServer());
			String servicePath = pushBO.getUnifiedServer();
			// The endpoint is base plus service/message/echo, with exactly one slash between them.
			if (servicePath.endsWith("/")) {
				servicePath += "service/message/echo";
			} else {
				servicePath += "/service/message/echo";
			}
			logger.debug("Request to server: {}", servicePath);
			String value = RestEasy3Util.postJson(servicePath, searchParams);
			logger.debug("Value :{}", value);
			// The raw reply string is passed to IdentityDTO without being parsed.
			return new ObjectWebDataservice(new IdentityDTO(value));
		}
		return new ObjectWebDataservice(new IdentityDTO("N/A"));
	}

}
