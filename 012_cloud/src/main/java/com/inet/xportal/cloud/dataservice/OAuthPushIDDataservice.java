/*
 * Returns the client pair key that links the signed-in firm user to the client application
 * registered for the unified push configuration. The push configuration supplies a two-part
 * application context, which is used to find that application. The key is then loaded by the
 * application's UUID together with the current principal.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.cloud.bo.ClientPairKeyBO;
import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.unifiedpush.bf.UnifiedPushConfigBF;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Represent dataservice check pair key pair of all available push id in unified
 * push.
 * 
 *
 */

@Named("cloudoauthpushid")
@XPortalDataService(roles = { "$firm_user" }, description = "Cloud OAuth service")
@XPortalPageRequest(uri = "cloud/oauth/pushid", result = "json-xstream")
public class OAuthPushIDDataservice extends DataServiceMarker {

	@Inject
	private ClientPairKeyBO oauthBO;

	@Inject
	private UnifiedPushConfigBF pushBO;

	@Inject
	private ClientApplicationBO applBO;

	@Override
	protected WebDataService service(AbstractBaseAction _action, Map<String, Object> _params) throws WebOSBOException {
		ClientPairKey _key = null;
		String[] _context = pushBO.getAppContext();
		// The context array needs at least two elements; element 1 is passed first and element 0
		// second.
		ClientApplication _app = applBO.existedApplication(_context[1], _context[0]);
		if (_app != null) {
			// The key is looked up for the current principal only, so each user sees only their
			// own pairing with this application.
			_key = oauthBO.loadByClientID(_app.getUuid(), SecurityUtil.getPrincipal());
		} else {
			// When no application matches, an empty ClientPairKey is sent instead of null.
			_key = new ClientPairKey();
		}

		return new ObjectWebDataservice(_key);
	}

}
