/*
 * Resets the signed-in user's OAuth key after the user re-enters their password, then returns the
 * user's current key details. Only callers holding the $firm_user role reach this service. When
 * the password is absent or does not match, nothing is reset and an empty SearchDTO is returned.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cloudoauthkeyreset")
@XPortalDataService(roles = "$firm_user", description = "Cloud OAuth service")
@XPortalPageRequest(uri = "cloud/oauth/reset", inherit = true, result = "json-xstream")
public class OAuthKeyResetDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String password = XParamUtils.getString("password", params);
		final String username = SecurityUtil.getPrincipal();
		// An empty or missing password skips both the credential check and the reset.
		if (StringUtils.hasLength(password)) {
			if (ConfigureLoader.INSTANCE.ini().getHdlUserProfile().matchedByUsername(username, password)) {
				// The reset and the query that follows always act on the verified principal. A
				// missing appID is sent as "", and the proxy decides what an empty ID means.
				SiteProfileUtil.lotusProxy().userKeyReset(username, XParamUtils.getString("appID", params, ""));
				// Keys are queried after the reset so the response shows the values produced by
				// it.
				return new ObjectWebDataservice(SiteProfileUtil.lotusProxy().userKeyQuery(username));
			}
		}
		return new ObjectWebDataservice(new SearchDTO<>());
	}

}
