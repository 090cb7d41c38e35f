/*
 * Tracks OAuth servers by host address and URL pattern, and decides whether a request from a
 * server is allowed. A record with expired 0 is approved; any other value is a timestamp written
 * when an unknown server was seen, together with the "WAITING APPROVAL" log error. matched accepts
 * a server that has a qualifying record and then leaves the URL check to OAuthSecureBO; otherwise
 * it writes a pending record and refuses. add stores or changes records but leaves pending ones
 * untouched.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.OAuthService;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CloudOAuthServiceBO")
public class OAuthServiceBO extends MagicContentBO<OAuthService> implements BeanInitiateInvoke {

	/**
	 * Marker stored in logerror on records written by matched that are waiting for review.
	 */
	private static final String OAUTH_SERVER_REVIEW = "WAITING APPROVAL";
	private final static Logger logger = LoggerFactory.getLogger(OAuthServiceBO.class);

	@Inject
	protected OAuthServiceBO(@ContentContext(context = "CloudAPIKey") MagicContentBF mf) {
		super(mf, "server-oauth-service");
	}

	@Override
	public String add(OAuthService entity) throws WebOSBOException {
		// Host address and URL pattern together identify a record.
		OAuthService storedEntity = super.load(new QueryImpl().field("urlPattern").equal(entity.getUrlPattern())
				.field("hostAddress").equal(entity.getHostAddress()));
		if (storedEntity != null) {
			// Records waiting for approval are left unchanged, and their uuid is returned.
			if (OAUTH_SERVER_REVIEW.equals(storedEntity.getLogerror()))
				return storedEntity.getUuid();
			storedEntity.setLogerror(entity.getLogerror());
			// Any log error other than the review marker approves the record by setting expired to
			// 0; only the review marker keeps the given expiry.
			if (!OAUTH_SERVER_REVIEW.equals(entity.getLogerror()))
				storedEntity.setExpired(0L);
			else
				storedEntity.setExpired(entity.getExpired());
			super.update(storedEntity.getUuid(), storedEntity);
			return storedEntity.getUuid();
		}
		// New records follow the same rule: anything other than the review marker is stored as
		// approved.
		if (!OAUTH_SERVER_REVIEW.equals(entity.getLogerror()))
			entity.setExpired(0L);
		return super.add(entity);
	}

	/**
	 * Distinct host addresses that have at least one approved record.
	 */
	public List<String> oauthServers() {
		return distinct("hostAddress", (QueryImpl) new QueryImpl().field("expired").equal(0));
	}

	public boolean matched(String cloudDomain, String urlPattern, String oauthServer) {
		logger.debug("Verify request {} of pattern : {}", oauthServer, urlPattern);
		// With this condition, an approved record for any pattern of the host is enough. A
		// non-approved record counts only for its own pattern, and only while its expired value is
		// later than now.
		Query query = new QueryImpl().field("hostAddress").equal(oauthServer);
		// approved servers, or servers still in their grace period for this pattern
		query.and(new Criteria[] { query.or(new Criteria[] { (Criteria) query.criteria("expired").equal(0),
				query.and(new Criteria[] { (Criteria) query.criteria("expired").greaterThan(System.currentTimeMillis()),
						(Criteria) query.criteria("urlPattern").equal(urlPattern) }) }) });
		long count = super.count((QueryImpl) query);
		if (count > 0) {
			OAuthSecureBO bo = WebContext.INSTANCE.cache().getBean(OAuthSecureBO.class);
			// The server address goes into OAuthSecureBO's firm-context argument, so secure
			// patterns are looked up by server address and cloud domain.
			return bo.matched(oauthServer, cloudDomain, urlPattern);
		}
		Query update = new QueryImpl().field("urlPattern").equal(urlPattern).field("hostAddress").equal(oauthServer);
		// A refused server gets a record for this host and pattern with expired set to now and
		// logerror set to the review marker, which add will then refuse to change.
		super.update((UpdateImpl) new UpdateImpl().set("expired", System.currentTimeMillis()).set("logerror", OAUTH_SERVER_REVIEW),
				(QueryImpl) update, true);
		logger.warn("oauth server {} of pattern {} is not in server list.", oauthServer, urlPattern);
		return false;
	}

	/**
	 * expired true lists records with a positive expired value; false lists approved ones. A
	 * non-empty hostAddress becomes a like filter. A negative offset, or a limit of zero or less,
	 * is not applied.
	 */
	public SearchDTO<OAuthService> query(boolean expired, String hostAddress, int offset, int limit) throws WebOSBOException {
		Query query = new QueryImpl();
		if (expired)
			query.field("expired").greaterThan(0);
		else
			query.field("expired").equal(0);
		if (StringUtils.hasLength(hostAddress))
			query.field("hostAddress").like(hostAddress);
		if (offset >= 0)
			query.offset(offset);
		if (limit > 0)
			query.limit(limit);
		return super.query((QueryImpl) query);
	}

	/**
	 * Distinct approved host addresses that are flagged as socket.
	 */
	public List<String> sockets() {
		return super.distinct("hostAddress",
				(QueryImpl) new QueryImpl().field("socket").equal(true).field("expired").equal(0));
	}

	@Override
	public void init() {
		// These indexes match the filters used by add, matched, query and sockets.
		ensureIndex("hostAddress");
		ensureIndex("hostAddress,expired");
		ensureIndex("hostAddress,urlPattern");
		ensureIndex("hostAddress,urlPattern,expired");
		ensureIndex("hostAddress,socket,expired");
	}

	@Override
	protected Class<OAuthService> getClassConvetor() {
		return OAuthService.class;
	}

}
