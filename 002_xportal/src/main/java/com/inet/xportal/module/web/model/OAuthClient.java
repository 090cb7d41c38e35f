package com.inet.xportal.module.web.model;

import com.inet.xportal.web.util.StringUUID;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered OAuth client for an organization, with its secret, quota, allowed hosts and redirect
 * URLs.
 */
public class OAuthClient {
	
	private String						uuid;
	private String						organId;
	
	private String						appname;
	private String						agent;
	/**
	 * Each new instance gets a fresh generated token. Loading a stored client must call setSecret,
	 * or the freshly generated token remains.
	 */
	private String						secret			= StringUUID.uniqueToken();
	private long						quotation		= 0;
	
	/**
	 * Both lists start empty. The setters keep the caller's reference and accept null.
	 */
	private List<String>				accessHosts		= new ArrayList<String>();
	private List<String>				redirectURLs	= new ArrayList<String>();
	
	public OAuthClient() {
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
	 * @return the agent
	 */
	public String getAgent() {
		return agent;
	}

	/**
	 * @return the secret
	 */
	public String getSecret() {
		return secret;
	}

	/**
	 * @return the quotation
	 */
	public long getQuotation() {
		return quotation;
	}

	/**
	 * @return the accessHosts
	 */
	public List<String> getAccessHosts() {
		return accessHosts;
	}

	/**
	 * @return the redirectURLs
	 */
	public List<String> getRedirectURLs() {
		return redirectURLs;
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
	 * @param agent the agent to set
	 */
	public void setAgent(String agent) {
		this.agent = agent;
	}

	/**
	 * @param secret the secret to set
	 */
	public void setSecret(String secret) {
		this.secret = secret;
	}

	/**
	 * @param quotation the quotation to set
	 */
	public void setQuotation(long quotation) {
		this.quotation = quotation;
	}

	/**
	 * @param accessHosts the accessHosts to set
	 */
	public void setAccessHosts(List<String> accessHosts) {
		this.accessHosts = accessHosts;
	}

	/**
	 * @param redirectURLs the redirectURLs to set
	 */
	public void setRedirectURLs(List<String> redirectURLs) {
		this.redirectURLs = redirectURLs;
	}
	
	

}
