/*
 * Runs the REST key lookup for a given username and site instead of the logged-in principal and
 * the global web context; an empty username falls back to the principal.
 */
package com.inet.xportal.cloud.oauthservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;

import org.apache.shiro.util.StringUtils;

public class UserAuthenticateOperator extends RestOauthOperatorService {

	private final String username;

	private final SiteDataModel site;

	public UserAuthenticateOperator(String username, SiteDataModel site) {
		super();
		this.username = username;
		this.site = site;
	}

	@Override
	protected String getAuthorizedUser() {
		if (StringUtils.hasLength(username))
			return username;
		return super.getAuthorizedUser();
	}

	@Override
	protected final String[] oauthContext() {
		if (site != null)
			return new String[] { site.getCloudDomain(), site.getFirmContext() };
		// Without a site this returns null, which oauthRestfull rejects.
		return null;
	}
}
