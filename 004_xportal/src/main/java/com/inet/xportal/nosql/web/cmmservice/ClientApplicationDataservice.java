/*
 * Returns the OAuth key details for the signed-in user, but only after the user re-enters their
 * password. When the password is absent or does not match, an empty SearchDTO is returned instead
 * of an error, so the client cannot tell a missing password from a wrong one.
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

@Named("cloudoauthapplication")
@XPortalDataService(roles = "$community", description = "Cloud OAuth service")
@XPortalPageRequest(uri = "cloud/oauth/application", inherit = true, result = "json-xstream")
public class ClientApplicationDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String password = XParamUtils.getString("password", params);
		// The username always comes from the security context, so a caller can query only their
		// own keys.
		final String username = SecurityUtil.getPrincipal();
		// An empty or missing password skips the credential check entirely and falls through to
		// the empty result.
		if (StringUtils.hasLength(password)) {
			if (ConfigureLoader.INSTANCE.ini().getHdlUserProfile().matchedByUsername(username, password)) {
				// The key query goes through the site profile's lotus proxy, using the same
				// username that was just verified.
				return new ObjectWebDataservice(SiteProfileUtil.lotusProxy().userKeyQuery(username));
			}
		}
		return new ObjectWebDataservice(new SearchDTO<>());
	}

}
