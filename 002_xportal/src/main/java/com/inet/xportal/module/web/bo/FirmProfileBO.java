/*
 * Keeps firm profiles in the store named cloudms-firm-profile and groups them by orgDomain. The
 * first profile saved on an orgDomain is unshared (orgshared false), and later ones on the same
 * domain are shared. add skips any profile whose firmContext and cloudDomain already match an
 * existing one, and fills in defaults before insert. Activation and expiry are tracked as
 * timestamps, and most lookups treat activedDate > 0 with expiredDate == 0 as active. init builds
 * indexes, backfills orgDomain/orgshared, then creates or patches a profile for every site from
 * SiteBO; getRolePrefix maps a user's base roles onto the active unshared firm contexts they are
 * the contact of.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.data.FirmStatus;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.ClusterMember;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.annotation.MultitenantAnnotation;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.FirmPrefixVerification;
import com.inet.xportal.web.security.CloudMultitenant;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Registered under the bean name FirmProfileBO; through BeanInitiateInvoke it exposes init, which
 * holds the index setup and upgrade passes.
 */
@Named("FirmProfileBO")
@MultitenantAnnotation
public class FirmProfileBO extends MagicContentBO<FirmProfileModel> implements FirmPrefixVerification, CloudMultitenant,
		BeanInitiateInvoke {

	/**
	 * Read only by init's second upgrade phase, which reads and patches site records.
	 */
	@Inject
	private SiteBO siteBO;

	/**
	 * Supplies the application domain, used as the default cloudDomain in init and as the
	 * cloudDomain checked by verification.
	 */
	@Inject
	private CloudServiceConfigBO configBO;

	@Inject
	public FirmProfileBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		// Binds the base store to the name cloudms-firm-profile using the BF of the CloudMngm
		// content context.
		super(bf, "cloudms-firm-profile");
	}

	public SiteBO getSiteBO() {
		return siteBO;
	}

	public CloudServiceConfigBO getConfigBO() {
		return configBO;
	}

	/**
	 * Handed to the base converter through childrenConvertMap so that clusterMembers entries are
	 * typed as ClusterMember; it is static, so every instance shares it.
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		childrenConvert.put("clusterMembers", ClusterMember.class);
	}

	@Override
	public String add(FirmProfileModel data) throws WebOSBOException {
		// Idempotent per firmContext and cloudDomain: when a match exists its uuid is returned and
		// the incoming data is neither changed nor saved.
		FirmProfileModel hasData = loadByDomain(data.getFirmContext(), data.getCloudDomain());
		if (hasData != null) {
			return hasData.getUuid();
		}
		data.setRegisteredDate(System.currentTimeMillis());
		// Zero means not expired; firmExpired selects expiredDate > 0 and the active queries
		// require exactly 0.
		data.setExpiredDate(0);
		if (!StringUtils.hasLength(data.getOrganiId())) {
			data.setOrganiId(StringUUID.uniqueToken());
		}
		// shareDomain falls back to firmContext, then prefix; e.g. firmContext "acme" with an
		// empty shareDomain gives shareDomain "acme".
		if (!StringUtils.hasLength(data.getShareDomain())) {
			if (StringUtils.hasLength(data.getFirmContext())) {
				data.setShareDomain(data.getFirmContext());
			} else {
				data.setShareDomain(data.getPrefix());
			}
		}
		data.setOrgDomain(SiteProfileUtil.getOrgDomain(data));
		// Counted before the insert so the new row does not count itself: the first profile on
		// orgDomain X gets orgshared false, and any later one gets true.
		data.setOrgshared(orgDomainExists(data.getOrgDomain()));
		return super.add(data);
	}

	@Override
	public void remove(String uuid) throws WebOSBOException {
		// Loaded first because the user-profile handler needs the account and org domains; it is
		// told before the row is removed, and an unknown uuid does nothing.
		FirmProfileModel data = super.load(uuid);
		if (data != null) {
			ConfigureLoader.INSTANCE.ini().getHdlUserProfile()
					.firmDelete(SiteProfileUtil.getAccountDomain(data, data.getFirmContext()), SiteProfileUtil.getOrgDomain(data));
			super.remove(uuid);
		}
	}

	public FirmProfileModel loadByDomain(String firmContext, String cloudDomain) throws WebOSBOException {
		Query query = new QueryImpl().field("firmContext").equal(firmContext);
		query = query.field("cloudDomain").equal(cloudDomain);
		return load((QueryImpl) query);
	}

	/**
	 * Counts every profile on the domain, including the one being checked, so it is only
	 * meaningful before that profile is stored.
	 */
	public boolean orgDomainExists(String orgDomain) throws WebOSBOException {
		Query query = new QueryImpl().field("orgDomain").equal(orgDomain);
		long total = count((QueryImpl) query);
		return total > 0;
	}

	/**
	 * True when another profile on this orgDomain is already the unshared one, as add decides it.
	 */
	private boolean orgDomainShared(String uuid, String orgDomain) throws WebOSBOException {
		Query query = new QueryImpl().field("orgDomain").equal(orgDomain).field("orgshared").equal(false);
		// Excluding the profile's own _id means that with A (unshared) and B on one domain, B gets
		// true and A gets false, so A keeps its unshared role.
		query = query.field("_id").notEqual(BaseDBStore.getId(uuid));
		return count((QueryImpl) query) > 0;
	}

	/**
	 * Several profiles can share an orgDomain; this returns whatever single match load yields for
	 * the query.
	 */
	public FirmProfileModel loadByOrgDomain(String orgDomain) throws WebOSBOException {
		Query query = new QueryImpl().field("orgDomain").equal(orgDomain);
		return load((QueryImpl) query);
	}

	public FirmProfileModel loadByOrganId(String organiId) {
		Query query = new QueryImpl().field("organiId").equal(organiId);
		return load((QueryImpl) query);
	}

	/**
	 * All three values must match, so the API key and secret act as a check tied to the
	 * organisation id.
	 */
	public FirmProfileModel loadByOrganId(String organiId, String camelAPIKey, String secretkey) throws WebOSBOException {
		Query query = new QueryImpl().field("organiId").equal(organiId);
		query = query.field("camelAPIKey").equal(camelAPIKey);
		query = query.field("secretkey").equal(secretkey);
		return load((QueryImpl) query);
	}

	public FirmProfileModel loadByKey(String camelAPIKey, String secretkey) throws WebOSBOException {
		Query query = new QueryImpl().field("camelAPIKey").equal(camelAPIKey);
		query = query.field("secretkey").equal(secretkey);
		return load((QueryImpl) query);
	}

	/**
	 * Selects profiles that still need an API key: either the field is absent or it is an empty
	 * string.
	 */
	public SearchDTO<FirmProfileModel> camelQuery() throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.and(query.or(query.criteria("camelAPIKey").doesNotExist(), query.criteria("camelAPIKey").equal("")));
		return super.query(query);
	}
	
	/**
	 * The firmContext condition means a uuid belonging to another firm context finds no match.
	 */
	public FirmProfileModel loadUUID(String uuid, String firmCtx) throws WebOSBOException {
		Query query = new QueryImpl().field("firmContext").equal(firmCtx);
		query = query.field("_id").equal(BaseDBStore.getId(uuid));
		return load((QueryImpl) query);
	}

	/**
	 * Same match as loadByDomain but only counted, so no record is converted.
	 */
	public boolean domainVerification(String firmContext, String cloudDomain) throws WebOSBOException {
		Query query = new QueryImpl().field("firmContext").equal(firmContext);
		query = query.field("cloudDomain").equal(cloudDomain);
		long total = super.count((QueryImpl) query);
		return total > 0;
	}

	/**
	 * An unknown uuid counts as not activated.
	 */
	public boolean activated(String uuid) throws WebOSBOException {
		FirmProfileModel data = super.load(uuid);
		if (data != null) {
			return activated(data);
		} else {
			return false;
		}
	}

	/**
	 * Changes data in memory only; the caller must save it. A profile is active when its contactor
	 * has a first name, last name and email.
	 */
	public boolean activated(FirmProfileModel data) throws WebOSBOException {
		if (data.getContactor() != null && StringUtils.hasLength(data.getContactor().getLname())
				&& StringUtils.hasLength(data.getContactor().getFname())
				&& StringUtils.hasLength(data.getContactor().getEmail())) {
			// An expired profile that meets the contact rule goes back to CREATED, but expiredDate
			// is left as it is.
			if (FirmStatus.EXPIRED.name().equalsIgnoreCase(data.getStatus())) {
				data.setStatus(FirmStatus.CREATED.name());
			}
			// Stamped only the first time, so a later call keeps the original activation date.
			if (data.getActivedDate() == 0) {
				data.setActivedDate(System.currentTimeMillis());
			}
			return true;
		} else {
			// Zeroing activedDate drops the profile from every query that requires activedDate >
			// 0.
			data.setActivedDate(0);
			return false;
		}
	}

	public void expired(String uuid, boolean expired) throws WebOSBOException {
		FirmProfileModel data = load(uuid);
		expired(data, expired);
	}

	/**
	 * A null profile is ignored; otherwise the status and expiredDate change together and are
	 * saved at once.
	 */
	public void expired(FirmProfileModel data, boolean expired) throws WebOSBOException {
		if (data != null) {
			if (expired) {
				data.setExpiredDate(new Date().getTime());
				data.setStatus(FirmStatus.EXPIRED.name());
			} else {
				data.setExpiredDate(0);
				data.setStatus(FirmStatus.CREATED.name());
			}
			super.update(data.getUuid(), data);
		}
	}

	public void updateOrganization(String orgDomain) throws WebOSBOException {
		// The argument is passed to load, and the loaded profile's own orgDomain then selects the
		// rows to update.
		FirmProfileModel firmProfile = load(orgDomain);
		if (firmProfile != null) {
			Query query = new QueryImpl().field("orgDomain").equal(firmProfile.getOrgDomain());
			Update updateOps = new UpdateImpl();
			// Copies this profile's subdomain and accountPrefix flags onto every profile on the
			// same orgDomain in one update.
			updateOps.set("subdomain", firmProfile.isSubdomain());
			updateOps.set("accountPrefix", firmProfile.isAccountPrefix());
			super.update((UpdateImpl) updateOps, (QueryImpl) query);
		}
	}

	/**
	 * Applies to every profile with this organiId; an empty key or secret leaves that field
	 * unchanged.
	 */
	public void updateOrganization(String organiId, String camelAPIKey, String secretkey) throws WebOSBOException {
		Query query = new QueryImpl().field("organiId").equal(organiId);
		Update updateOps = new UpdateImpl();
		if (StringUtils.hasLength(camelAPIKey)) {
			updateOps.set("camelAPIKey", camelAPIKey);
		}
		if (StringUtils.hasLength(secretkey)) {
			updateOps.set("secretkey", secretkey);
		}
		super.update((UpdateImpl) updateOps, (QueryImpl) query);
	}

	public boolean updateState(String uuid, String address, String status) throws WebOSBOException {
		FirmProfileModel firmProfile = load(uuid);
		if (firmProfile != null) {
			ClusterMember clusterMember = new ClusterMember();
			clusterMember.setAddress(address);
			clusterMember.setStatus(status);
			// indexOf relies on ClusterMember.equals to find the existing entry, which is replaced
			// by the new object; otherwise the member is appended, and then the whole profile is
			// saved.
			int idx = firmProfile.getClusterMembers().indexOf(clusterMember);
			if (idx >= 0) {
				firmProfile.getClusterMembers().set(idx, clusterMember);
			} else {
				firmProfile.getClusterMembers().add(clusterMember);
			}
			super.update(firmProfile.getUuid(), firmProfile);
			return true;
		}
		return false;
	}

	/**
	 * Conditions are combined with AND; with shared false only unshared profiles are returned.
	 */
	public SearchDTO<FirmProfileModel> query(String text, String username, boolean shared, int skip, int limit)
			throws WebOSBOException {
		Query query = new QueryImpl();
		if (!shared) {
			query.field("orgshared").equal(false);
		}
		if (StringUtils.hasLength(username)) {
			query.field("contactor.username").equal(username);
		}
		if (StringUtils.hasLength(text)) {
			String firmCt = text, cloudDm = text;
			int idx = text.indexOf(".");
			// Text is split at the first dot only when that dot is not the first character:
			// "acme.example.com" gives firmContext/shareDomain "acme" and cloudDomain
			// "example.com", while name is still matched against the full text.
			if (idx > 0) {
				firmCt = text.substring(0, idx);
				cloudDm = text.substring(idx + 1);
			}
			query.and(query.or(query.criteria("name").like(text), query.criteria("firmContext").like(firmCt),
					query.criteria("cloudDomain").like(cloudDm), query.criteria("shareDomain").like(firmCt)));
		}
		// A negative skip adds no offset, and a limit of 0 or less means no limit.
		if (skip >= 0) {
			query.offset(skip);
		}
		if (limit > 0) {
			query.limit(limit);
		}
		return super.query((QueryImpl) query);
	}
	
	public SearchDTO<FirmProfileModel> firmExpired() throws WebOSBOException {
		Query query = new QueryImpl().field("expiredDate").greaterThan(0);
		return super.query((QueryImpl) query);
	}

	public SearchDTO<FirmProfileModel> firmActivated() throws WebOSBOException {
		Query query = new QueryImpl().field("expiredDate").equal(0);
		query.field("activedDate").greaterThan(0);
		return super.query((QueryImpl) query);
	}

	/**
	 * The complement of firmActivated: either never activated or expired.
	 */
	public SearchDTO<FirmProfileModel> firmInactivated() throws WebOSBOException {
		Query query = new QueryImpl();
		query.or(query.criteria("activedDate").equal(0), query.criteria("expiredDate").greaterThan(0));
		return super.query((QueryImpl) query);
	}

	public SearchDTO<FirmProfileModel> queryByContact(String username) throws WebOSBOException {
		Query query = new QueryImpl().field("activedDate").greaterThan(0);
		query = query.field("expiredDate").equal(0);
		query = query.field("contactor.username").equal(username);
		return super.query((QueryImpl) query);
	}

	/**
	 * Only active child firms are returned for the given parentID.
	 */
	public SearchDTO<FirmProfileModel> querySubfirm(String parentID) throws WebOSBOException {
		Query query = new QueryImpl().field("activedDate").greaterThan(0);
		query = query.field("expiredDate").equal(0);
		query = query.field("parentID").equal(parentID);
		return super.query((QueryImpl) query);
	}

	public boolean foundByContact(String username) throws WebOSBOException {
		Query query = new QueryImpl().field("activedDate").greaterThan(0);
		query = query.field("expiredDate").equal(0);
		query = query.field("contactor.username").equal(username);
		return super.count((QueryImpl) query) > 0;
	}

	/**
	 * Returns a match only when the profile is active and the username is its contact.
	 */
	public FirmProfileModel loadByContact(String uuid, String username) throws WebOSBOException {
		Query query = new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid));
		query = query.field("activedDate").greaterThan(0);
		query = query.field("expiredDate").equal(0);
		query = query.field("contactor.username").equal(username);
		return super.load((QueryImpl) query);
	}

	@Override
	protected Class<FirmProfileModel> getClassConvetor() {
		return FirmProfileModel.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}

	/**
	 * The domain argument is not read; the firm context is checked against the configured
	 * application domain.
	 */
	@Override
	public boolean verification(String firmContext, String domain) {
		return domainVerification(firmContext, getConfigBO().getApplicationDomain());
	}

	@Override
	public void init() {
		// These indexes follow the query shapes used above: organiId, key/secret pairs,
		// firmContext with cloudDomain, and the activation/expiry filters.
		ensureIndex("organiId");
		ensureIndex("organiId,camelAPIKey,secretkey");
		ensureIndex("organiId,cloudDomain,shareDomain,name,contactor.username");
		ensureIndex("orgDomain");
		ensureIndex("camelAPIKey");
		ensureIndex("camelAPIKey,secretkey");
		ensureIndex("firmContext");
		ensureIndex("firmContext,cloudDomain");
		ensureIndex("expiredDate");
		ensureIndex("expiredDate,activedDate");
		ensureIndex("expiredDate,activedDate,contactor.username");
		// upgrade phase 1
		QueryImpl query = new QueryImpl();
		// Phase 1 backfills orgDomain and orgshared.
		query.and(query.or(query.criteria("orgDomain").doesNotExist(), query.criteria("orgshared").doesNotExist(),
				query.criteria("orgDomain").equal("")));
		// Profiles are updated one at a time, so each orgDomainShared call sees the ones already
		// saved: the first on a domain finds no unshared peer and becomes unshared, and later ones
		// become shared.
		SearchDTO<FirmProfileModel> SearchDTO = super.query(query);
		if (SearchDTO != null && SearchDTO.getTotal() > 0) {
			for (FirmProfileModel profile : SearchDTO.getItems()) {
				String orgDomain = SiteProfileUtil.getOrgDomain(profile);
				profile.setOrgshared(orgDomainShared(profile.getUuid(), orgDomain));
				profile.setOrgDomain(orgDomain);
				super.update(profile.getUuid(), profile);
			}
		}
		// upgrade phase 2
		SearchDTO<SiteDataModel> siteSearchDTO = getSiteBO().query();
		if (siteSearchDTO != null && siteSearchDTO.getTotal() > 0) {
			for (SiteDataModel sdm : siteSearchDTO.getItems()) {
				// A missing cloudDomain is saved on the site first so that the loadByDomain lookup
				// and any copied profile use the application domain.
				if (!StringUtils.hasLength(sdm.getCloudDomain())) {
					sdm.setCloudDomain(getConfigBO().getApplicationDomain());
					getSiteBO().update(sdm.getUuid(), sdm);
				}
				String orgDomain = SiteProfileUtil.getOrgDomain(sdm);
				FirmProfileModel profile = loadByDomain(sdm.getFirmContext(), sdm.getCloudDomain());
				if (profile == null) {
					// A site with no profile is copied into a new one, marked active and
					// registered now, and not expired.
					profile = JSONUtils.magicObject(sdm, FirmProfileModel.class);
					profile.setActivedDate(new Date().getTime());
					profile.setRegisteredDate(profile.getActivedDate());
					profile.setExpiredDate(0);
					if (!StringUtils.hasLength(profile.getCloudDomain())) {
						profile.setCloudDomain(getConfigBO().getApplicationDomain());
					}
					if (!StringUtils.hasLength(profile.getShareDomain())) {
						profile.setShareDomain(profile.getPrefix());
					}
					profile.setOrgDomain(orgDomain);
					// Provisional only; orgshared is recomputed with orgDomainShared before the
					// final save below.
					profile.setOrgshared(orgDomainExists(orgDomain));
					// A new profile takes subdomain and accountPrefix from an existing profile on
					// the same orgDomain so the flags agree across it.
					FirmProfileModel orgDomainProfile = loadByOrgDomain(orgDomain);
					if (orgDomainProfile != null) {
						profile.setSubdomain(orgDomainProfile.isSubdomain());
						profile.setAccountPrefix(orgDomainProfile.isAccountPrefix());
					}
					// super.add skips this class's add override, with its lookup and defaults; the
					// returned uuid is set so the later update and profileID use it.
					String uuid = super.add(profile);
					profile.setUuid(uuid);
				}
				// Each missing key or id, new or existing, gets a fresh token, and profileID
				// defaults to the uuid.
				if (!StringUtils.hasLength(profile.getSecretkey())) {
					profile.setSecretkey(StringUUID.uniqueToken());
				}
				if (!StringUtils.hasLength(profile.getCamelAPIKey())) {
					profile.setCamelAPIKey(StringUUID.uniqueToken());
				}
				if (!StringUtils.hasLength(profile.getOrganiId())) {
					profile.setOrganiId(StringUUID.uniqueToken());
				}
				if (!StringUtils.hasLength(profile.getProfileID())) {
					profile.setProfileID(profile.getUuid());
				}
				profile.setOrgDomain(orgDomain);
				profile.setOrgshared(orgDomainShared(profile.getUuid(), orgDomain));
				super.update(profile.getUuid(), profile);
			}
		}
	}

	/**
	 * The base roles of the account in the firm context given as system (null when none), read
	 * from getRolePrefix(account).
	 */
	@Override
	public List<String> getRolePrefix(String account, String system, boolean withRoles) {
		HashMap<String, List<String>> prefix = getRolePrefix(account);
		return prefix == null ? null : prefix.get(system);
	}

	/**
	 * Returns null when the user has no base roles or no matching firm contexts, and never returns
	 * an empty map. Roles [r1] with contexts acme and beta give {acme: [r1], beta: [r1]}, and
	 * every key maps to the same list instance.
	 */
	public HashMap<String, List<String>> getRolePrefix(String username) {
		List<String> baseroles = CloudAASService.INSTANCE.cache().getCaasService().getRoleService().baseRoles(null, username, false);
		if (CollectionUtils.isEmpty(baseroles)) {
			return null;
		}
		HashMap<String, List<String>> prefix = new HashMap<String, List<String>>();
		// Only active, unshared profiles where the user is the contact add a firm context.
		Query query = new QueryImpl().field("orgshared").equal(false);
		query = query.field("activedDate").greaterThan(0);
		query = query.field("expiredDate").equal(0);
		query = query.field("contactor.username").equal(username);
		List<String> list = distinct("firmContext", (QueryImpl) query);
		if (!CollectionUtils.isEmpty(list)) {
			for (String firmCt : list) {
				prefix.put(firmCt, baseroles);
			}
		}
		return prefix.isEmpty() ? null : prefix;
	}
}
