/*
 * Stores marketplace firms, each owning an API key and secret, in the "marketplace-firm"
 * collection. Pair keys in ClientPairKeyBO use the firm's uuid as their appID. Each removal path
 * therefore goes through remove(MarketplaceFirm), which deletes those keys together with the firm.
 * resetKey rotates the firm's credentials and copies them onto all of its pair keys.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.cloud.model.MarketplaceFirm;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("MarketplaceFirmBO")
public class MarketplaceFirmBO extends MagicContentBO<MarketplaceFirm> {

  @Inject
  private ClientPairKeyBO pairKeyBO;

  @Inject
  protected MarketplaceFirmBO(@ContentContext(context = "CloudAPIKey") MagicContentBF bf) {
    super(bf, "marketplace-firm");
  }

  @Override
  public void remove(QueryImpl<JSONDB> query) throws WebOSBOException {
    // Loads the matching firms first and removes them one at a time, so each firm's pair keys are
    // also deleted.
    SearchDTO firms = query(query);
    if (firms != null && firms.getTotal() > 0) {
      for (MarketplaceFirm firm : (List<MarketplaceFirm>) firms.getItems()) {
        remove(firm);
      }
    }
  }

  @Override
  public void remove(String id) throws WebOSBOException {
    MarketplaceFirm firm = load(id);
    // An id that loads nothing is passed on as null and ignored.
    remove(firm);
  }

  public void remove(MarketplaceFirm firm) {
    if (firm != null) {
      // Pair keys are deleted before the firm, using the firm's uuid as their appID.
      pairKeyBO.removeAppID(firm.getUuid());
      super.remove(firm.getUuid());
    }
  }

  public MarketplaceFirm loadByUser(String id, String user) throws WebOSBOException {
    QueryImpl query = ((Query) new QueryImpl()
            .field("_id").equal(BaseDBStore.getId(id)))
            .field("usercode").equal(user);
    return super.load(query);
  }

  public MarketplaceFirm loadFirm(String name, String url) throws WebOSBOException {
    QueryImpl query = ((Query) new QueryImpl()
            .field("firmName").equal(name))
            .field("firmAddress").equal(url);
    return super.load(query);
  }

  public MarketplaceFirm loadByKey(String apikey, String secret) throws WebOSBOException {
    QueryImpl query = ((Query) new QueryImpl()
            .field("apiKey").equal(apikey))
            .field("secretKey").equal(secret);
    return super.load(query);
  }

  public MarketplaceFirm resetKey(String apikey, String secret) throws WebOSBOException {
    MarketplaceFirm firm = loadByKey(apikey, secret);
    if (firm != null) {
      // New tokens are set on the firm first, so the same values can be written to the pair keys
      // and then to the firm.
      firm.setApiKey(StringUUID.uniqueToken());
      firm.setSecretKey(StringUUID.uniqueToken());
      // Every pair key of the firm gets the same new credentials before the firm record is saved.
      pairKeyBO.resetAppID(firm.getUuid(), firm.getApiKey(), firm.getSecretKey());
      super.update(firm.getUuid(), firm);
    }
    // Returns null when no firm holds the given key and secret.
    return firm;
  }

  public SearchDTO<MarketplaceFirm> query(String code) throws WebOSBOException {
    QueryImpl query = new QueryImpl().field("usercode").equal(code);
    return super.query(query);
  }

  public SearchDTO<MarketplaceFirm> query(String keyword, int offset, int limit) throws WebOSBOException {
    Query query = new QueryImpl();
    if (StringUtils.hasLength(keyword)) {
      // The keyword is matched against name or address with OR; an empty keyword lists all firms.
      Criteria keywordCriteria = query.or(new Criteria[]{
        (Criteria) query.criteria("firmName").like(keyword),
        (Criteria) query.criteria("firmAddress").like(keyword)
      });
      query.and(new Criteria[]{keywordCriteria});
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

  @Override
  protected Class<MarketplaceFirm> getClassConvetor() {
    return MarketplaceFirm.class;
  }
}
