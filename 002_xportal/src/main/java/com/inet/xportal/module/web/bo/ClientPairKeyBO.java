/*
 * Stores the API key pairs of client applications, each linking an appID and a clientID to an
 * apikey, a secretkey and a sessionID. add keeps appID and clientID unique by returning the stored
 * uuid of an existing pair. Other methods load pairs by client, by keys, or by all three of appID,
 * apikey and secretkey, and rotate keys or sessions in place. init creates indexes for each of
 * these lookups.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

import com.inet.xportal.xdb.persistence.JSONDB;
@Named("CloudClientPairKeyBO")
public class ClientPairKeyBO extends MagicContentBO<ClientPairKey> implements BeanInitiateInvoke {

	@Inject
	protected ClientPairKeyBO(@ContentContext(context = "CloudAPIKey") MagicContentBF bf) {
		super(bf, "client-oauth-keys");
	}

	@Override
	public String add(ClientPairKey model) throws WebOSBOException {
		ClientPairKey pairKey = loadByClientID(model.getAppID(), model.getClientID());
		// A pair already stored for the same appID and clientID is reused, and nothing is written.
		if (pairKey != null) {
			return pairKey.getUuid();
		} else {
			pairKey = loadByKey(model.getApikey(), model.getSecretkey());
			// If the apikey and secretkey combination is already taken, the secretkey is replaced
			// by a random UUID so the new pair can be told apart by its keys.
			if (pairKey != null) {
				model.setSecretkey(UUID.randomUUID().toString());
			}
			return super.add(model);
		}

	}

	public ClientPairKey loadByKey(String apikey, String secretkey) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("apikey").equal(apikey).field("secretkey").equal(secretkey);
		return super.load(query);
	}

	/**
	 * Despite its parameter name, this matches the clientID field and is not paged.
	 */
	public SearchDTO<ClientPairKey> queryByClientID(String appname) throws WebOSBOException {

		QueryImpl query = new QueryImpl().field("clientID").equal(appname);
		return super.query(query);
	}

	public SearchDTO<ClientPairKey> queryByClientID(String appID, String keyword, int offset, int limit)
			throws WebOSBOException {
		// The secretkey field is requested as excluded, so this listing returns pairs without
		// their secret.
		QueryImpl query = (QueryImpl) new QueryImpl().field("appID").equal(appID)
				.retrievedFields(false, "secretkey");

		// The keyword adds a like-match on clientID on top of the exact appID match.
		if (StringUtils.hasLength(keyword))
			query.and(query.criteria("clientID").like(keyword));

		if (offset >= 0)
			query.offset(offset);
		if (limit > 0)
			query.limit(limit);

		return super.query(query);
	}

	public ClientPairKey loadByClientID(String appID, String appname) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("appID").equal(appID).field("clientID").equal(appname);
		return super.load(query);
	}

	/**
	 * Deletes every key pair of the given appID.
	 */
	public void removeAppID(String appIDName) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("appID").equal(appIDName);
		super.remove(query);
	}

	public void removeAppID(String appIDName, String appName) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("appID").equal(appIDName).field("clientID").equal(appName);
		super.remove(query);
	}

	/**
	 * Both keys are replaced by fresh random UUIDs, so the old apikey and secretkey stop matching
	 * loadByKey. The sessionID stays as it was.
	 */
	public ClientPairKey resetAppID(String appIDName, String appName) throws WebOSBOException {
		ClientPairKey remoteAddress = loadByClientID(appIDName, appName);
		if (remoteAddress != null) {
			UUID uuid = UUID.randomUUID();
			remoteAddress.setApikey(uuid.toString());
			uuid = UUID.randomUUID();
			remoteAddress.setSecretkey(uuid.toString());
			super.update(remoteAddress.getUuid(), remoteAddress);

			return remoteAddress;
		} else {
			// An empty key object is returned instead of null when no pair matches.
			return new ClientPairKey();
		}
	}

	public void resetSession(String clientID, String sessionID) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("clientID").equal(clientID);
		// A single update sets sessionID on every record whose clientID matches, not only on the
		// first.
		super.update((UpdateImpl<JSONDB>) new UpdateImpl().set("sessionID", sessionID), (QueryImpl<JSONDB>) query);
	}

	public ClientPairKey loadByAppID(String appID, String apikey, String secretkey) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("appID").equal(appID).field("apikey").equal(apikey).field("secretkey")
				.equal(secretkey);
		return super.load(query);
	}

	@Override
	protected Class<ClientPairKey> getClassConvetor() {
		return ClientPairKey.class;
	}

	public void init() {
		ensureIndex("appID");
		ensureIndex("appID,clientID");
		ensureIndex("appID,apikey,secretkey");
		ensureIndex("clientID");
		ensureIndex("clientID,sessionID");
		ensureIndex("apikey,secretkey");
	}

}
