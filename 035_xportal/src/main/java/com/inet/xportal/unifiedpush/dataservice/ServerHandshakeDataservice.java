/*
 * Performs a GET on the unified push server's handshake endpoint with the current user's key pair
 * and returns the reply in an IdentityDTO, or "N/A" when the user has no key pair. It follows the
 * echo service except for the HTTP method, the endpoint and the parameter names.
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

@Named("unifiedpushhandshake")
@XPortalDataService(roles = "$community", description = "Unified Push service")
@XPortalPageRequest(uri = "unifiedpush/handshake", inherit = true, result = "json-xstream")
public class ServerHandshakeDataservice extends AbstractDataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		ClientPairKey apikey = this.loadApiKey();
		if (apikey != null) {
			Map<String, String> searchParams = new HashMap<>();
			// These are sent as apikey and seckey, without the underscore prefix used by the echo,
			// ping and task services.
			searchParams.put("apikey", apikey.getApikey());
			searchParams.put("seckey", apikey.getSecretkey());
			logger.debug("Get Unified path {}", pushBO.getUnifiedServer());
			String servicePath = pushBO.getUnifiedServer();
			// The endpoint is base plus service/handshake, with exactly one slash between them.
			if (servicePath.endsWith("/")) {
				servicePath += "service/handshake";
			} else {
				servicePath += "/service/handshake";
			}
			logger.debug("Request to server: {}", servicePath);
			String value = RestEasy3Util.getJson(servicePath, searchParams);
			logger.debug("Value :{}", value);
			// The raw reply string is passed to IdentityDTO without being parsed.
			return new ObjectWebDataservice(new IdentityDTO(value));
		}
		return new ObjectWebDataservice(new IdentityDTO("N/A"));
	}

}
