package com.inet.xportal.module.web.model;

import java.util.Set;

/**
 * Record of one OAuth authorization: client app, code, issued access token, requesting identity
 * and agent, allowed hosts and scopes.
 */
public class OAuthAuthorizationRequest {
	
	private String						uuid;
	private String						organId;
	
	private String						appname;
	/**
	 * Zero unless set.
	 */
	private long						quotation			= 0;
	private String						code;
	private String						accessToken;
	
	private String						identityId;
	private String						agent;
	/**
	 * Unlike the lists in OAuthClient, accessHosts and scopes start as null, so callers must check
	 * before iterating.
	 */
	private Set<String>					accessHosts;
	/**
	 * Zero until set.
	 */
	private long						instant;
	
	private Set<String>					scopes;
	
	public OAuthAuthorizationRequest() {
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @return the organId
	 */
	public String getOrganId() {
		return organId;
	}

	/**
	 * @return the appname
	 */
	public String getAppname() {
		return appname;
	}

	/**
	 * @return the quotation
	 */
	public long getQuotation() {
		return quotation;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * @return the identityId
	 */
	public String getIdentityId() {
		return identityId;
	}

	/**
	 * @return the agent
	 */
	public String getAgent() {
		return agent;
	}

	/**
	 * @return the accessHosts
	 */
	public Set<String> getAccessHosts() {
		return accessHosts;
	}

	/**
	 * @return the instant
	 */
	public long getInstant() {
		return instant;
	}

	/**
	 * @return the scopes
	 */
	public Set<String> getScopes() {
		return scopes;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @param organId the organId to set
	 */
	public void setOrganId(String organId) {
		this.organId = organId;
	}

	/**
	 * @param appname the appname to set
	 */
	public void setAppname(String appname) {
		this.appname = appname;
	}

	/**
	 * @param quotation the quotation to set
	 */
	public void setQuotation(long quotation) {
		this.quotation = quotation;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param accessToken the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * @param identityId the identityId to set
	 */
	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

	/**
	 * @param agent the agent to set
	 */
	public void setAgent(String agent) {
		this.agent = agent;
	}

	/**
	 * @param accessHosts the accessHosts to set
	 */
	public void setAccessHosts(Set<String> accessHosts) {
		this.accessHosts = accessHosts;
	}

	/**
	 * @param instant the instant to set
	 */
	public void setInstant(long instant) {
		this.instant = instant;
	}

	/**
	 * @param scopes the scopes to set
	 */
	public void setScopes(Set<String> scopes) {
		this.scopes = scopes;
	}

}
