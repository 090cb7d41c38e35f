package com.inet.xportal.nosql.web.restapi;

import com.inet.xportal.cloud.oauthservice.RestOauthOperatorService;
import com.inet.xportal.nosql.web.model.SiteDataModel;

import org.apache.shiro.util.StringUtils;

/**
 * Build oauth context from http
 * 
 */
public class UserAuthenticateOperator extends RestOauthOperatorService {

	private final String username;
	private final SiteDataModel site;
	
	/**
	 * Creates the operator for the given user and site
	 */
	public UserAuthenticateOperator(final String username, final SiteDataModel site) {
		super();
		this.username = username;
		this.site = site;
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.cloud.oauthservice.RestOauthOperatorService#getAuthorizedUser()
	 */
	@Override
	protected String getAuthorizedUser() {
		// A null or empty username falls back to the inherited authorized user.
		if(StringUtils.hasLength(username)){
			return username;
		}
		return super.getAuthorizedUser();
	}
	
	/**
	 * Cloud domain and firm context of the site, or null without a site
	 */
	protected final String[] oauthContext() {
		// The array has two elements, cloud domain first and firm context second.
		if(site != null){
			return new String[]{site.getCloudDomain(), site.getFirmContext()};
		}
		return null;
	}
	
}
