/*
 * Saves OAuth authorization requests as one record per organisation, client app name and
 * authorization code, and later writes the issued access token onto that same record. save writes
 * the record when a code is granted, with an empty access token, and returns an Authorization
 * built from the same values. saveOrUpdate writes the token fields onto the record that matches
 * the organisation, client id and code. Records are found by token with loadByAccessToken, and
 * removeAccessToken clears the token.
 */
package com.inet.xportal.module.web.bo;

import com.google.common.collect.Sets;
import com.inet.xportal.module.web.model.OAuthAuthorizationRequest;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.authorization.Authorization;
import com.inet.xportal.web.security.oauth.authorization.AuthorizationRequest;
import com.inet.xportal.web.security.oauth.token.BearerToken;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("OAuthAuthorizationRequestBO")
public class OAuthAuthorizationRequestBO extends MagicContentBO<OAuthAuthorizationRequest> implements BeanInitiateInvoke {

	@Inject
	protected OAuthAuthorizationRequestBO(@ContentContext(context = "CloudAPIKey") MagicContentBF mf) {
		super(mf, "oauth-authorization-request");
	}

	/**
	 * The code is looked up within the organisation and app, so the same code under a different
	 * app does not match.
	 */
	public OAuthAuthorizationRequest loadByCode(String organId, String appname, String code) throws WebOSBOException {
		return load(new QueryImpl().field("organId").equal(organId).field("appname").equal(appname)
				.field("code").equal(code));
	}

	public OAuthAuthorizationRequest loadByAccessToken(String organId, String accessToken) throws WebOSBOException {
		return load(new QueryImpl().field("organId").equal(organId).field("accessToken").equal(accessToken));
	}

	/**
	 * Blanks the token instead of deleting the record, so the record for the code stays but
	 * loadByAccessToken no longer finds it by that token.
	 */
	public void removeAccessToken(String organId, String appname, String accessToken) throws WebOSBOException {
		Query query = new QueryImpl().field("organId").equal(organId).field("appname").equal(appname)
				.field("accessToken").equal(accessToken);
		update((UpdateImpl) new UpdateImpl().set("accessToken", ""), (QueryImpl) query);
	}

	public void saveOrUpdate(BearerToken token) throws WebOSBOException {
		// This one timestamp is stored as instant on the matched record.
		long now = new DateTime().timestamp();
		// The token's client id is matched against the appname field, which is the same field save
		// fills from the client id.
		Query query = new QueryImpl().field("organId").equal(token.getOrganId()).field("appname").equal(token.getClientId())
				.field("code").equal(token.getCode());
		Update update = new UpdateImpl().set("identityId", token.getIdentityId()).set("agent", token.getAgent())
				.set("quotation", token.getQuotation()).set("accessToken", token.getAccessToken())
				.set("instant", now);
		// Null host and scope sets are written as empty sets, not null.
		if (token.getAccessHosts() == null)
			update.set("accessHosts", Sets.newHashSet());
		else
			update.set("accessHosts", token.getAccessHosts());
		if (token.getScopes() == null)
			update.set("scopes", Sets.newHashSet());
		else
			update.set("scopes", token.getScopes());
		update((UpdateImpl) update, (QueryImpl) query, true);
	}

	public Authorization save(AuthorizationRequest request, String code) throws WebOSBOException {
		long now = new DateTime().timestamp();
		Query query = new QueryImpl().field("organId").equal(request.getClient().organId).field("appname")
				.equal(request.getClient().id).field("code").equal(code);
		Update update = new UpdateImpl().set("identityId", request.getIdentityId()).set("agent", request.getAgent())
				.set("quotation", request.getClient().getQuotation()).set("accessToken", "")
				.set("instant", now);
		if (request.getClient().getAccessHosts() == null)
			update.set("accessHosts", Sets.newHashSet());
		else
			update.set("accessHosts", request.getClient().getAccessHosts());
		if (request.getScopes() == null)
			update.set("scopes", Sets.newHashSet());
		else
			update.set("scopes", request.getScopes());
		update((UpdateImpl) update, (QueryImpl) query, true);
		// Built from the request values and the same now value written to instant. Scopes are
		// passed as given, so a null here can differ from the empty set that was stored.
		return new Authorization(request.getClient().organId, request.getAgent(), request.getClient().id, code, request.getScopes(),
				request.getIdentityId(), now);
	}

	@Override
	protected Class<OAuthAuthorizationRequest> getClassConvetor() {
		return OAuthAuthorizationRequest.class;
	}

	@Override
	public void init() {
		// A single compound index that starts with organId, appname and code. loadByAccessToken
		// filters on organId and accessToken only.
		ensureIndex("organId,appname,code,accessToken");
	}
}
