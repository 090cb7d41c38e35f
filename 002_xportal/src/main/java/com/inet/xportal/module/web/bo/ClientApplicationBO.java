/*
 * Manages client applications, each one identified by a context and cloud domain pair, together
 * with the API key pairs that belong to them, which are kept through ClientPairKeyBO. add and
 * clientPairKeyRegister create at most one application per pair by first calling
 * existedApplication. Key pairs are then found by the application's uuid, stored as appID, and a
 * client ID. The login and logout helpers fall back to the context and cloud domain in
 * WebContext's cache when no site model is given.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CloudClientApplicationBO")
public class ClientApplicationBO extends MagicContentBO<ClientApplication> implements BeanInitiateInvoke {

	@Inject
	private ClientPairKeyBO clientBO;


	@Inject
	protected ClientApplicationBO(@ContentContext(context = "CloudAPIKey") MagicContentBF bf) {
		super(bf, "client-application");
	}

	public ClientPairKeyBO getClientBO() {
		return this.clientBO;
	}

	@Override
	public String add(ClientApplication model) throws WebOSBOException {
		// Adding an application whose context and cloud domain already exist returns the stored
		// uuid and writes nothing.
		ClientApplication application = existedApplication(model.getContext(), model.getCloudDomain());
		if (application != null) {
			return application.getUuid();
		}

		return super.add(model);
	}

	@Override
	public void remove(String remoteAddress) throws WebOSBOException {
		// Key pairs whose appID equals the argument are deleted before the application itself, so
		// no key is left pointing at a removed application.
		getClientBO().removeAppID(remoteAddress);

		super.remove(remoteAddress);
	}

	public ClientApplication existedApplication(String context, String cloudDomain) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("context").equal(context).field("cloudDomain").equal(cloudDomain);
		return super.load(query);
	}

	public ClientPairKey loadApiKey(String clientID, String context, String cloudDomain) {
		ClientApplication application = existedApplication(context, cloudDomain);
		if (application == null)
			return null;

		// Returns null when the application is missing, as well as when no key matches the client
		// ID.
		return getClientBO().loadByClientID(application.getUuid(), clientID);
	}

	public SearchDTO<ClientApplication> query(String keyword, int offset, int limit) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		if (StringUtils.hasLength(keyword)) {
			String context = keyword, domain = keyword;
			// A keyword like "acme.example.com" splits at its first dot into context "acme" and
			// domain "example.com". With no dot, or a dot at position 0, the whole keyword is used
			// for both.
			int tenantIndex = keyword.indexOf(".");
			if (tenantIndex > 0) {
				context = keyword.substring(0, tenantIndex);
				domain = keyword.substring(tenantIndex + 1);
			}

			query.and(query.or(query.criteria("context").like(context), query.criteria("cloudDomain").like(domain)));
		}
		if (offset >= 0)
			query.offset(offset);
		if (limit > 0)
			query.limit(limit);

		return super.query(query);
	}

	public SearchDTO<ClientApplication> queryApplication(List<String> appIDs) throws WebOSBOException {
		List<Object> ids = new ArrayList<Object>();
		for (String id : appIDs) {
			// Each string id is converted to the store's id form so the "_id" in-query can match
			// it.
			ids.add(BaseDBStore.getId(id));
		}

		QueryImpl query = new QueryImpl().field("_id").in(ids);
		return super.query(query);
	}

	public ClientPairKey resetAppID(SiteDataModel siteModel, String appname) throws WebOSBOException {
		ClientApplication string = existedApplication(siteModel.getFirmContext(), siteModel.getCloudDomain());
		if (string != null) {
			return getClientBO().resetAppID(string.getUuid(), appname);
		}
		// Returns an empty key object rather than null when the application is missing.
		return new ClientPairKey();
	}

	public ClientPairKey clientPairKeyRegister(SiteDataModel siteModel, String appClientID) {
		if (siteModel != null) {
			return clientPairKeyRegister(appClientID, siteModel.getFirmContext(), siteModel.getCloudDomain(), true);
		} else {
			return clientPairKeyRegister(appClientID, WebContext.INSTANCE.cache().getWebContext(),
					WebContext.INSTANCE.cache().getCloudDomain(), true);
		}
	}

	/**
	 * Creates the application record and then the key pair whenever either one is missing, so this
	 * call always returns a key. When refresh is set, an existing pair gets a new apikey and
	 * secretkey but keeps its sessionID unless that is empty.
	 */
	public ClientPairKey clientPairKeyRegister(String clientID, String context, String cloudDomain, boolean refresh) {
		ClientApplication application = existedApplication(context, cloudDomain);
		if (application == null) {
			application = new ClientApplication();
			application.setCloudDomain(cloudDomain);
			application.setContext(context);
			// The uuid returned by add is set on the new object so that the key lookup and the new
			// key can use it as appID.
			application.setUuid(super.add(application));
		}

		ClientPairKey pairKey = getClientBO().loadByClientID(application.getUuid(), clientID);
		if (pairKey == null) {
			pairKey = new ClientPairKey();
			pairKey.setClientID(clientID);
			pairKey.setAppID(application.getUuid());
			pairKey.setAppname(application.getContext());
			pairKey.setSessionID(StringUUID.uniqueToken());
			pairKey.setApikey(StringUUID.uniqueToken());
			pairKey.setSecretkey(StringUUID.uniqueToken());
			pairKey.setUuid(getClientBO().add(pairKey));
		} else if (refresh) {
			if (!StringUtils.hasLength(pairKey.getSessionID())) {
				pairKey.setSessionID(StringUUID.uniqueToken());
			}
			pairKey.setApikey(StringUUID.uniqueToken());
			pairKey.setSecretkey(StringUUID.uniqueToken());
			getClientBO().update(pairKey.getUuid(), pairKey);
		}

		return pairKey;
	}

	public String logoutSession(SiteDataModel model, String appname) {
		if (model == null)
			return logoutSession(WebContext.INSTANCE.cache().getWebContext(),
					WebContext.INSTANCE.cache().getCloudDomain(), appname);

		return logoutSession(model.getFirmContext(), model.getCloudDomain(), appname);
	}

	public String loginSession(String appContext) {
		return loginSession(WebContext.INSTANCE.cache().getWebContext(), WebContext.INSTANCE.cache().getCloudDomain(),
				appContext);
	}

	public String loginSession(SiteDataModel model, String appname) {
		if (model == null)
			return loginSession(WebContext.INSTANCE.cache().getWebContext(),
					WebContext.INSTANCE.cache().getCloudDomain(), appname);

		return loginSession(model.getFirmContext(), model.getCloudDomain(), appname);
	}

	public String loginSession(String context, String cloudDomain, String appname) {
		ClientApplication application = existedApplication(context, cloudDomain);
		if (application != null) {
			ClientPairKey pairKey = getClientBO().loadByClientID(application.getUuid(), appname);
			if (pairKey != null) {
				return pairKey.getSessionID();
			}
		}

		// Returns an empty string when either the application or its key pair is missing.
		return "";
	}

	public String logoutSession(String context, String cloudDomain, String appname) {
		ClientApplication application = existedApplication(context, cloudDomain);
		if (application != null) {
			getClientBO().resetSession(application.getUuid(), "");
		}

		// Returns the given appname unchanged, whether or not an application was found.
		return appname;
	}

	@Override
	protected Class<ClientApplication> getClassConvetor() {
		return ClientApplication.class;
	}

	public void init() {
		ensureIndex("context,cloudDomain");
	}

}
