/*
 * Returns the current principal's API key pair for the configured application, creating the
 * application record and the key pair first when they do not exist yet. If the domain and context
 * pair is not configured, an empty ClientPairKey is returned and nothing is stored.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Named;

@Named("cloudoauthmyapplication")
@XPortalDataService(roles = "$community", description = "Cloud OAuth service")
@XPortalPageRequest(uri = "cloud/oauth/myapp", inherit = true, result = "json-xstream")
public class OAuthMyAppDataservice extends AbstractDataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		ClientApplication application = loadApplication();
		if (application == null) {
			// loadApplication already returned null, so the context is loaded again to tell a
			// missing configuration apart from a missing application record.
			String[] context = loadContext();
			if (context == null) {
				return new ObjectWebDataservice(new ClientPairKey());
			}
			application = new ClientApplication();
			application.setContext(context[1]);
			application.setCloudDomain(context[0]);
			// The id returned by add is set as the uuid, which the key lookup below uses as the
			// application id.
			application.setUuid(applBO.add(application));
		}

		// This is the same lookup as loadApiKey, done directly so that a newly created application
		// is used.
		ClientPairKey apikey = oauthBO.loadByClientID(application.getUuid(), SecurityUtil.getPrincipal());
		if (apikey == null) {
			apikey = new ClientPairKey();
			apikey.setClientID(SecurityUtil.getPrincipal());
			apikey.setAppID(application.getUuid());
			apikey.setAppname(application.getContext());
			// The new pair stores the principal as client id and the application's context as its
			// name. This code sets no key values itself.
			apikey.setUuid(oauthBO.add(apikey));
		}

		return new ObjectWebDataservice(apikey);
	}

}
