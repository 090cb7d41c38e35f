/*
 * pac4j callback logic that stores profiles through ShiroProfileManager and keeps single-profile
 * logins out of the session. After login it redirects to the URL saved under pac4jRequestedUrl,
 * cut off at any second question mark.
 */
package com.inet.xportal.web.security.oauth;

import com.inet.xportal.web.security.config.ShiroProfileManager;

import org.pac4j.core.config.Config;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.engine.DefaultCallbackLogic;
import org.pac4j.core.exception.HttpAction;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.util.CommonHelper;
import org.springframework.util.StringUtils;

/**
 * Callback logic for OAuth
 */
public class OauthCallbackLogic<R, C extends WebContext> extends DefaultCallbackLogic<R, C> {

	public OauthCallbackLogic() {
		super();
		setProfileManagerFactory(ShiroProfileManager::new);
	}

	@Override
	protected void saveUserProfile(C context, Config config, CommonProfile profile, boolean saveInSession,
			boolean multiProfile, boolean renew) {
		if (multiProfile) {
			super.saveUserProfile(context, config, profile, saveInSession, multiProfile, renew);
		} else {
			// Without multiple profiles, the session save flag is forced to false whatever the
			// caller asked.
			super.saveUserProfile(context, config, profile, false, multiProfile, renew);
		}
	}

	protected HttpAction redirectToOriginallyRequestedUrl(C context, String defaultUrl) {
		String url = (String) context.getSessionStore().get(context, "pac4jRequestedUrl");
		String targetUrl = defaultUrl;
		if (CommonHelper.isNotBlank(url)) {
			// The saved URL is cleared once it is used, so a later callback falls back to
			// defaultUrl.
			context.getSessionStore().set(context, "pac4jRequestedUrl", null);
			targetUrl = url;
		}
		// cut the url off at a second '?'
		if (StringUtils.hasLength(targetUrl)) {
			final int i = targetUrl.indexOf("?");
			// The i > 0 check skips URLs that start with '?'. For "/a?x=1?y=2" the second '?' is
			// at index 6, giving "/a?x=1".
			if (i > 0) {
				int j = targetUrl.indexOf("?", i + 1);
				if (j > 0) {
					targetUrl = targetUrl.substring(0, j);
				}
			}
		}
		return HttpAction.redirect(context,targetUrl);
	}

}
