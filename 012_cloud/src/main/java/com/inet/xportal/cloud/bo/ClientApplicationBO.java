/*
 * Keeps one client application record per pair of context and cloud domain, and links client pair
 * keys to it through the application's uuid, which each key stores as its appID. Most operations
 * start from existedApplication, which finds the record for a context and cloud domain, and then
 * create, read or refresh the keys held by ClientPairKeyBO. The push application named by
 * UnifiedPushConfigBF is handled the same way, and its pair key supplies the session ID that
 * afterAuthorization writes into the response headers. On start-up, init indexes the lookup fields
 * and then loads the quotation limits into the web cache.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.unifiedpush.bf.UnifiedPushConfigBF;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanAfterLogInvoke;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("CloudClientApplicationBO")
public class ClientApplicationBO extends MagicContentBO<ClientApplication> implements BeanInitiateInvoke, BeanAfterLogInvoke {

  @Inject
  private ClientPairKeyBO pairKeyBO;

  @Inject
  protected ClientApplicationBO(@ContentContext(context = "CloudAPIKey") MagicContentBF bf) {
    super(bf, "client-application");
  }

  @Override
  public String add(ClientApplication clientApplication) throws WebOSBOException {
    // Passes context and cloudDomain to the base add as field names; these are the same two fields
    // existedApplication uses as the lookup key.
    return super.add(clientApplication, new String[]{"context", "cloudDomain"});
  }

  @Override
  public void remove(String id) throws WebOSBOException {
    // Pair keys refer to the application only through appID, so they are deleted first while the
    // application id is still known.
    pairKeyBO.removeAppID(id);
    super.remove(id);
  }

  public int quotation(String context, String cloudDomain) throws WebOSBOException {
    ClientApplication app = existedApplication(context, cloudDomain);
    // Returns -1 when no application exists, so callers can tell a missing record from a stored
    // quotation of 0.
    return app != null ? app.getQuotation() : -1;
  }

  public ClientApplication existedApplication(String context, String cloudDomain) throws WebOSBOException {
    // The query matches both fields, so an application is found only when context and cloud domain
    // both match.
    QueryImpl query = (QueryImpl) ((Query) new QueryImpl()
            .field("context").equal(context))
            .field("cloudDomain").equal(cloudDomain);
    return (ClientApplication) super.load(query);
  }

  public ClientPairKey loadApiKey(String clientID, String context, String cloudDomain) {
    ClientApplication app = existedApplication(context, cloudDomain);
    // With no application there is no appID to search on, so the method returns null without
    // querying the pair keys.
    if (app == null) {
      return null;
    }
    return pairKeyBO.loadByClientID(app.getUuid(), clientID);
  }

  public SearchDTO<ClientApplication> query(String keyword, int offset, int limit) throws WebOSBOException {
    Query query = new QueryImpl();
    if (StringUtils.hasLength(keyword)) {
      String lkeyword = keyword;
      String ckeyword = keyword;
      // A keyword containing a dot is split at the first dot, with the part before it matched
      // against context and the rest against cloudDomain. For example, "acme.cloud.io" gives
      // "acme" and "cloud.io". A leading dot (index 0) or no dot leaves the whole keyword for both
      // fields.
      int len = lkeyword.indexOf(".");
      if (len > 0) {
        lkeyword = keyword.substring(0, len);
        ckeyword = keyword.substring(len + 1);
      }
      // The two like-conditions are combined with OR, so a record is returned when either field
      // matches.
      Criteria keywordCriteria = query.or(new Criteria[]{
        (Criteria) query.criteria("context").like(lkeyword),
        (Criteria) query.criteria("cloudDomain").like(ckeyword)
      });
      query.and(new Criteria[]{keywordCriteria});
    }

    // A negative offset or a limit of 0 or less leaves that bound off the query, which returns
    // every match.
    if (offset >= 0) {
      query.offset(offset);
    }
    if (limit > 0) {
      query.limit(limit);
    }

    return super.query((QueryImpl) query);
  }

  public SearchDTO<ClientApplication> queryApplication(List<String> keys) throws WebOSBOException {
    List<Object> ids = new ArrayList<>();
    for (String key : keys) {
      // Each string key is turned into the store's id form, so it can be compared with the _id
      // field.
      ids.add(BaseDBStore.getId(key));
    }
    QueryImpl query = (QueryImpl) new QueryImpl()
            .field("_id").in(ids);
    return super.query(query);
  }

  public void updateQuotationThreshold(SiteDataModel site, int threshold) {
    ClientApplication app = existedApplication(site.getFirmContext(), site.getCloudDomain());
    // Creates the application when the site has none, so setting a threshold also registers the
    // site.
    if (app == null) {
      app = new ClientApplication();
      app.setCloudDomain(site.getCloudDomain());
      app.setContext(site.getFirmContext());
    }
    app.setQuotation(threshold);
    // A uuid is present only on records loaded from the store, so it decides between update and
    // insert.
    if (StringUtils.hasLength(app.getUuid())) {
      super.update(app.getUuid(), app);
    } else {
      super.add(app);
    }
  }

  public void reloadQuotation() {
    SearchDTO<SiteDataModel> result = ((SiteBO) WebContext.INSTANCE.cache().getBean(SiteBO.class)).query();
    if (result != null) {
      if (result.getTotal() > 0) {
        for (SiteDataModel site : result.getItems()) {
          ClientApplication app = existedApplication(site.getFirmContext(), site.getCloudDomain());
          // A new application gets no quotation here, so it only affects the cache once a
          // threshold has been set on it.
          if (app == null) {
            //Firm exist but ClientApplication is not added
            app = new ClientApplication();
            app.setCloudDomain(site.getCloudDomain());
            app.setContext(site.getFirmContext());
            super.add(app);
          }
          // The cache holds a single quotation value, so each site with a positive quotation
          // overwrites it. The last such site in the query order sets the value that remains.
          if (app.getQuotation() > 0) {
            WebContext.INSTANCE.cache().setQuotation(app.getQuotation());
          }
        }
      }
    }
  }

  public ClientPairKey ClientPairKeyRegister(SiteDataModel site, String clientID) {
    ClientApplication clientApp = existedApplication(site.getFirmContext(), site.getCloudDomain());
    // This first block only adds a missing pair key for the site's own application. Nothing from
    // it is returned.
    if (clientApp != null) {
      ClientPairKey pair = pairKeyBO.loadByClientID(clientApp.getUuid(), clientID);
      if (pair == null) {
        pair = new ClientPairKey();
        pair.setClientID(clientID);
        pair.setAppID(clientApp.getUuid());
        pair.setAppname(site.getFirmContext());
        pairKeyBO.add(pair);
      }
    }
    // Reads the push application's context as info[1] and its cloud domain as info[0], as the
    // argument order of existedApplication shows.
    String[] info = ((UnifiedPushConfigBF) WebContext.INSTANCE.cache().getBean(UnifiedPushConfigBF.class)).getAppContext();
    clientApp = existedApplication(info[1], info[0]);
    if (clientApp != null) {
      ClientPairKey pushApp = pairKeyBO.loadByClientID(clientApp.getUuid(), clientID);
      if (pushApp == null) {
        pushApp = new ClientPairKey();
        pushApp.setClientID(clientID);
        pushApp.setSessionID(StringUUID.uniqueToken());
        pushApp.setAppID(clientApp.getUuid());
        pushApp.setAppname(clientApp.getContext());
        pairKeyBO.add(pushApp);
      } else if (!StringUtils.hasLength(pushApp.getSessionID())) {
        pushApp.setSessionID(StringUUID.uniqueToken());
        pairKeyBO.update(pushApp.getUuid(), pushApp);
      }
      // Returns the push application's key, not the site's key, so the caller gets the key that
      // carries the session ID.
      return pushApp;
    }
    return null;
  }

  public String loginSession(String clientID) {
    String[] info = ((UnifiedPushConfigBF) WebContext.INSTANCE.cache().getBean(UnifiedPushConfigBF.class)).getAppContext();
    ClientApplication clientApp = existedApplication(info[1], info[0]);
    if (clientApp != null) {
      ClientPairKey pushApp = pairKeyBO.loadByClientID(clientApp.getUuid(), clientID);
      if (pushApp != null) {
        return pushApp.getSessionID();
      }
    }
    // Returns an empty string, not null, when the push application or the client's key is missing.
    return "";
  }

  public ClientPairKeyBO getClientBO() {
    return pairKeyBO;
  }

  public ClientPairKey resetAppID(SiteDataModel siteModel, String appname) throws WebOSBOException {
    ClientApplication app = existedApplication(siteModel.getFirmContext(), siteModel.getCloudDomain());
    if (app != null) {
      // The appname argument is passed to pairKeyBO.resetAppID as the client ID used in the
      // lookup.
      return pairKeyBO.resetAppID(app.getUuid(), appname);
    }
    // Returns a new empty key rather than null when the site has no application. A null can still
    // come back from the branch above when no pair key matches.
    return new ClientPairKey();
  }

  public ClientPairKey clientPairKeyRegister(SiteDataModel siteModel, String appClientID) {
    if (siteModel != null) {
      return clientPairKeyRegister(appClientID, siteModel.getFirmContext(), siteModel.getCloudDomain(), true);
    }
    // A null site falls back to the context and cloud domain held in the web cache. Both paths
    // always refresh the keys.
    return clientPairKeyRegister(appClientID, WebContext.INSTANCE.cache().getWebContext(),
            WebContext.INSTANCE.cache().getCloudDomain(), true);
  }

  public ClientPairKey clientPairKeyRegister(String clientID, String context, String cloudDomain, boolean refresh) {
    ClientApplication application = existedApplication(context, cloudDomain);
    if (application == null) {
      application = new ClientApplication();
      application.setCloudDomain(cloudDomain);
      application.setContext(context);
      // The id returned by add is stored on the object, so the pair-key lookup and the appID below
      // use the new record's uuid.
      application.setUuid(super.add(application));
    }

    ClientPairKey pairKey = pairKeyBO.loadByClientID(application.getUuid(), clientID);
    // A new key gets three separate tokens for the session, API key and secret. Its uuid comes
    // from add, which returns the existing uuid if a key for the same app and client was added in
    // the meantime.
    if (pairKey == null) {
      pairKey = new ClientPairKey();
      pairKey.setClientID(clientID);
      pairKey.setAppID(application.getUuid());
      pairKey.setAppname(application.getContext());
      pairKey.setSessionID(StringUUID.uniqueToken());
      pairKey.setApikey(StringUUID.uniqueToken());
      pairKey.setSecretkey(StringUUID.uniqueToken());
      pairKey.setUuid(pairKeyBO.add(pairKey));
    } else if (refresh) {
      if (!StringUtils.hasLength(pairKey.getSessionID())) {
        pairKey.setSessionID(StringUUID.uniqueToken());
      }
      pairKey.setApikey(StringUUID.uniqueToken());
      pairKey.setSecretkey(StringUUID.uniqueToken());
      pairKeyBO.update(pairKey.getUuid(), pairKey);
    }
    return pairKey;
  }

  @Override
  protected Class<ClientApplication> getClassConvetor() {
    return ClientApplication.class;
  }

  @Override
  public void init() {
    // A compound index on the two fields that existedApplication queries together.
    ensureIndex("context,cloudDomain");
    // Runs after the index is created because it calls existedApplication once per site.
    reloadQuotation();
  }

  @Override
  public void afterAuthorization(String context, String center, String clientID, Map<String, String> headers) {
    SiteDataModel site = (SiteDataModel) ((SiteBO) WebContext.INSTANCE.cache().getBean(SiteBO.class)).load(context);
    if (site != null) {
      ClientPairKey key = ClientPairKeyRegister(site, clientID);
      if (key != null && StringUtils.hasLength(key.getSessionID())) {
        // The session ID is written only into a headers map that already has entries; a null or
        // empty map is left untouched.
        if (!CollectionUtils.isEmpty(headers)) {
          headers.put("security-session", key.getSessionID());
        }
      }
    }
  }

}
