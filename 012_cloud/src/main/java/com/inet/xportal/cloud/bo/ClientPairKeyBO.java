/*
 * Stores client pair keys, each tying a client ID to an application ID and holding an API key, a
 * secret key and a session ID. Keys are looked up by application and client, by API key and
 * secret, or by client alone, and init creates one index for each of these query shapes. add
 * stores at most one key per application and client pair, and the reset methods rotate credentials
 * or clear sessions in place.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CloudClientPairKeyBO")
public class ClientPairKeyBO extends MagicContentBO<ClientPairKey> implements BeanInitiateInvoke {

  private static final Logger logger = LoggerFactory.getLogger(ClientPairKeyBO.class);
  
  @Inject
  protected ClientPairKeyBO(@ContentContext(context = "CloudAPIKey") MagicContentBF bf) {
    super(bf, "client-oauth-keys");
  }

  @Override
  public String add(ClientPairKey clientPairKey) throws WebOSBOException {
    // Returns the uuid of an existing key with the same appID and clientID instead of adding a
    // second one. This keeps each application and client pair to one record.
    ClientPairKey existed = loadByClientID(clientPairKey.getAppID(), clientPairKey.getClientID());
    return existed == null ? super.add(clientPairKey) : existed.getUuid();
  }

  /**
   * Both values must match the same record; one of them alone finds nothing.
   */
  public ClientPairKey loadByKey(String apikey, String secretkey) throws WebOSBOException {
    QueryImpl query = ((Query) new QueryImpl()
            .field("apikey").equal(apikey))
            .field("secretkey").equal(secretkey);
    return super.load(query);
  }

  public SearchDTO<ClientPairKey> queryByClientID(String clientID) throws WebOSBOException {
    QueryImpl query = new QueryImpl().field("clientID").equal(clientID);
    return super.query(query);
  }

  public SearchDTO<ClientPairKey> queryByClientID(String clientID, String keyword, int offset, int limit) throws WebOSBOException {
    Query query = (Query) new QueryImpl().field("clientID").equal(clientID);

    // Asks the store to leave the secretkey field out, so paged listings do not return secrets.
    query.retrievedFields(false, new String[]{"secretkey"});

    if (StringUtils.hasLength(keyword)) {
      // The keyword is matched against appID, not against the client ID, and it narrows the client
      // filter with AND.
      query.and(new Criteria[]{
        (Criteria) query.criteria("appID").like(keyword)
      });
    }

    // A negative offset or a limit of 0 or less leaves that bound off the query.
    if (offset >= 0) {
      query.offset(offset);
    }
    if (limit > 0) {
      query.limit(limit);
    }

    return super.query((QueryImpl) query);
  }

  public ClientPairKey loadByClientID(String appID, String clientID) throws WebOSBOException {
    QueryImpl query = ((Query) new QueryImpl()
            .field("appID").equal(appID))
            .field("clientID").equal(clientID);
    return super.load(query);
  }

  public void removeAppID(String appID) throws WebOSBOException {
    QueryImpl query = new QueryImpl().field("appID").equal(appID);
    // Deletes every key of the application, whatever its client.
    super.remove(query);
  }

  public void removeAppID(String appID, String clientID) throws WebOSBOException {
    QueryImpl query = ((Query) new QueryImpl()
            .field("appID").equal(appID))
            .field("clientID").equal(clientID);
    super.remove(query);
  }

  public ClientPairKey resetAppID(String appID, String clientID) throws WebOSBOException {
    ClientPairKey cpk = loadByClientID(appID, clientID);
    if (cpk != null) {
      // Uses random UUID strings for the new credentials and returns null when no key matches.
      cpk.setApikey(UUID.randomUUID().toString());
      cpk.setSecretkey(UUID.randomUUID().toString());
      super.update(cpk.getUuid(), cpk);
    }
    return cpk;
  }

  public void resetAppID(String appID, String apikey, String secretkey) throws WebOSBOException {
    QueryImpl query = new QueryImpl().field("appID").equal(appID);
    // Writes the same API key and secret into every key of the application in one update.
    // MarketplaceFirmBO.resetKey relies on this to keep the firm and its keys the same.
    UpdateImpl update = (UpdateImpl) new UpdateImpl()
            .set("apikey", apikey)
            .set("secretkey", secretkey);
    super.update(update, query);
  }

  public void resetSession(String clientID) throws WebOSBOException{
    QueryImpl query = new QueryImpl().field("clientID").equal(clientID);
    // Blanks the session ID on every key of the client. ClientApplicationBO gives a new token to
    // any key it finds with a blank session.
    UpdateImpl update = (UpdateImpl) new UpdateImpl().set("sessionID", "");
    super.update(update, query);
  }

  public ClientPairKey loadByAppID(String appID, String apikey, String secretkey) throws WebOSBOException {
    QueryImpl query = ((Query) ((Query) new QueryImpl()
            .field("appID").equal(appID))
            .field("apikey").equal(apikey))
            .field("secretkey").equal(secretkey);
    logger.debug("Query by appID: {}", appID);
    return super.load(query);
  }

  @Override
  protected Class<ClientPairKey> getClassConvetor() {
    return ClientPairKey.class;
  }

  @Override
  public void init() {
    // Each index matches the field set of one lookup in this class or its callers.
    ensureIndex("appID");
    ensureIndex("appID,clientID");
    ensureIndex("appID,apikey,secretkey");
    ensureIndex("clientID");
    ensureIndex("clientID,sessionID");
    ensureIndex("apikey,secretkey");
  }

}
