/*
 * pac4j security logic that, for Cloud2 and VDXP clients, replaces the browser redirect to the
 * identity provider with a server-side client credentials grant. The api key and secret come from
 * the session. The token obtained becomes a profile stored as the request attribute
 * pac4jUserProfiles, and the token text is returned with status 200. Other clients, or requests
 * lacking either session value, take the default redirect.
 */
package com.inet.xportal.web.security.oauth;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.inet.xportal.web.security.config.ShiroProfileManager;
import com.inet.xportal.web.security.profile.Cloud2Client;
import com.inet.xportal.web.security.profile.Cloud2Profile;
import com.inet.xportal.web.security.profile.VDXPClient;
import com.inet.xportal.web.security.profile.VDXPProfile;

import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.pac4j.core.client.Client;
import org.pac4j.core.client.IndirectClient;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.engine.DefaultSecurityLogic;
import org.pac4j.core.exception.HttpAction;
import org.pac4j.oauth.client.OAuth20Client;
import org.pac4j.oauth.config.OAuth20Configuration;
import org.pac4j.oauth.profile.OAuth20Profile;

/**
 * Security logic for OAuth
 */
public class OauthSecurityLogic<R, C extends WebContext> extends DefaultSecurityLogic<R, C> {

	public OauthSecurityLogic() {
		super();
		setProfileManagerFactory(ShiroProfileManager::new);
	}

	@Override
	protected HttpAction redirectToIdentityProvider(C context, List<Client> currentClients) {
		// Only the first client in the list is considered.
		IndirectClient currentClient = (IndirectClient) currentClients.get(0);
		logger.debug("redirectToIdentityProvider : {}", currentClient);
		// 1 = Cloud2 client, 2 = VDXP client, 0 = other clients
		int status = 0;
		if (currentClient instanceof Cloud2Client) {
			status = 1;
		} else if (currentClient instanceof VDXPClient) {
			status = 2;
		}
		if (status > 0) {
			try {
				String key = (String) context.getSessionStore().get(context, "seckey");
				String id = (String) context.getSessionStore().get(context, "apikey");
				logger.debug("key of request {} ", id);
				if (StringUtils.hasLength(key) && StringUtils.hasLength(id)) {
					OAuth20Client cd2p = status == 1 ? (Cloud2Client) currentClient : (VDXPClient) currentClient;
					OAuth20Service service;
					// The client object is reconfigured in place, so setting the key and secret,
					// init and service building are locked on it to keep concurrent requests from
					// mixing credentials.
					synchronized (cd2p) {
						cd2p.setKey(id);
						cd2p.setSecret(key);
						cd2p.init();
						OAuth20Configuration configuration = cd2p.getConfiguration();
						service = configuration.buildService(context, cd2p,
								configuration.getStateGenerator().generateState(context));
					}

					OAuth2AccessToken token = service.getAccessTokenClientCredentialsGrant();
					logger.debug("Found token : {}", token.getAccessToken());
					// An empty token yields 403 instead of a profile.
					if (StringUtils.hasLength(token.getAccessToken())) {
						OAuth20Profile profile = status == 1 ? new Cloud2Profile() : new VDXPProfile();
						profile.setAccessToken(token.getAccessToken());
						profile.setClientName(cd2p.getName());
						profile.setId(id);
						context.setRequestAttribute("pac4jUserProfiles", profile);
						return HttpAction.ok(context, token.getAccessToken());
					} else {
						logger.debug("Access token {} is invalidate", token.getAccessToken());
						return HttpAction.forbidden(context);
					}
				}
			} catch (Throwable e) {
				// Any failure, including a failed token call, ends in 403 rather than the default
				// redirect.
				logger.warn("Security fail.", e);
				return HttpAction.forbidden(context);
			}
		}
		// Reached for other clients and whenever seckey or apikey is missing.
		return super.redirectToIdentityProvider(context, currentClients);
	}

}
