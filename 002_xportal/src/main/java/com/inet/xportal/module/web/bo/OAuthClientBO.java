/*
 * Stores OAuth client registrations in "server-oauth-client" and finds them by organisation, or by
 * organisation and app name. init builds a compound index on organId and appname to support these
 * lookups.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.OAuthClient;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudOAuthClientBO")
public class OAuthClientBO extends MagicContentBO<OAuthClient> implements BeanInitiateInvoke {

	@Inject
	protected OAuthClientBO(@ContentContext(context = "CloudAPIKey") MagicContentBF mf) {
		super(mf, "server-oauth-client");
	}

	public SearchDTO<OAuthClient> query(String organId) throws WebOSBOException {
		return query(new QueryImpl().field("organId").equal(organId));
	}

	/**
	 * Looks up one client by the organisation and app name pair that the compound index in init
	 * covers.
	 */
	public OAuthClient loadByApp(String organId, String appname) throws WebOSBOException {
		return load(new QueryImpl().field("organId").equal(organId).field("appname").equal(appname));
	}

	@Override
	public void init() {
		ensureIndex("organId,appname");
	}

	@Override
	protected Class<OAuthClient> getClassConvetor() {
		return OAuthClient.class;
	}

}
