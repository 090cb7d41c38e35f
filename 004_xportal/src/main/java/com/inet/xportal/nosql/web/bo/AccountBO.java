/*
 * Manages account records that link a username to a firm context, stored through the
 * MagicContentBO base, and keeps the matching user profiles and the service context in step. Most
 * lookups build a QueryImpl on username, id or department, then pass it to
 * SiteProfileUtil.multiappBuilder for firm scoping before running load, query, count or distinct.
 * Adds notify the service context with accountCreate and removals with accountRemove. Each removal
 * path also deletes the user profile once no activated account with that username is left. init
 * creates indexes, backfills missing profiles and seeds accounts for every site from a bundled
 * account-data.json.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.common.profile.SimpleUserProfile;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.util.JSONUtil;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.FileDeployAbstraction;
import com.inet.xportal.web.exception.BusinessException;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.security.AccountStatus;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("AccountBO")
public class AccountBO extends MagicContentBO<AccountDataModel> implements BeanInitiateInvoke {
	private static final Logger logger = LoggerFactory.getLogger(AccountBO.class);
	/**
	 * Used to delete profiles whose last activated account is gone, and to add profiles in init.
	 */
	@Inject
	private UserProfileBO profileBO;
	/**
	 * Site lookups: the firm name in add and the full site list that drives seeding in init.
	 */
	@Inject
	private SiteBO firmProfileBO;
	/**
	 * Passed to multiappBuilder for firm scoping and used by add to decide whether to assign app
	 * contexts.
	 */
	@Inject
	private SubFirmProfileBO subfirmBO;

	/**
	 * Static map shared by all instances and returned by childrenConvertMap; its only entry pairs
	 * the attributes field with PairValueGroup.
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		childrenConvert.put("attributes", PairValueGroup.class);
	}

	/**
	 * The injected business facade is the one qualified with the CloudFirm content context; the
	 * string is the collection name handed to the base.
	 */
	@Inject
	protected AccountBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-account");
	}

	public UserProfileBO getProfileBO() {
		return profileBO;
	}

	public SiteBO getSiteBO() {
		return firmProfileBO;
	}

	public SubFirmProfileBO getSubfirmBO() {
		return subfirmBO;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}

	@Override
	protected Class<AccountDataModel> getClassConvetor() {
		return AccountDataModel.class;
	}

	/**
	 * Fills defaults, then returns early if the account already exists; only a new account is
	 * stored and announced to the service context.
	 */
	@Override
	public String add(AccountDataModel thiz) throws WebOSBOException {
		if (!StringUtils.hasLength(thiz.getStatus()))
			thiz.setStatus(AccountStatus.ACTIVATED.name());

		if (!StringUtils.hasLength(thiz.getFullname())) {
			thiz.setFullname(thiz.getUsername());
		}

		// Must run before the lookup below, because that lookup is scoped by the effective firm
		// context; a blank value falls back to the current web context from the cache.
		if (!StringUtils.hasLength(thiz.getFirmContext()))
			thiz.setFirmContext(WebContext.INSTANCE.cache().getWebContext());

		// Makes add idempotent per firm scope: adding the same username twice to one firm returns
		// the first uuid, with no second record and no second accountCreate call.
		AccountDataModel _u = loadByUserPrefix(thiz.getUsername(), thiz.getFirmContext(), "");
		if (_u != null) {
			return _u.getUuid();
		}
		// The firm name is copied from the site only when blank; if no site matches the context it
		// stays blank.
		if (!StringUtils.hasLength(thiz.getFirmName())) {
			SiteDataModel site = getSiteBO().loadByContext(thiz.getFirmContext());
			if (site != null)
				thiz.setFirmName(site.getName());
		}

		// App contexts are filled only when none were given and prefixVerify accepts the firm
		// context; the cached multiapp list is copied, not shared.
		if (CollectionUtils.isEmpty(thiz.getAppContext()) && subfirmBO.prefixVerify(thiz.getFirmContext()))
			thiz.setAppContext(new ArrayList<>(WebContext.INSTANCE.cache().getMultiapp()));

		// The new id is written back onto the model so callers holding it see the uuid; the
		// service context is then told about this single username.
		String id = super.add(thiz);
		thiz.setUuid(id);
		ConfigureLoader.INSTANCE.ini().getServiceContext().accountCreate(thiz.getFirmContext(),
				CollectionUtils.asList(thiz.getUsername()));
		return id;
	}

	public void avataDefaultInit(String username) {
		// Casts the site's resource handler to FileDeployAbstraction; any other handler type
		// throws ClassCastException.
		avataDefaultInit((FileDeployAbstraction) ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler(),
				username);
	}

	public void avataDefaultInit(FileDeployAbstraction deploy, String username) {
		// The default avatar is written only when the profile handler returns no bytes, so an
		// existing avatar is never replaced here.
		byte[] avatar = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadAvata(username);
		if (avatar == null || avatar.length == 0) {
			avatar = SiteProfileUtil.avataDefault();
			avataDefaultInit(deploy, username, avatar);
		}
	}

	public void avataDefaultInit(FileDeployAbstraction deploy, String username, byte[] avatar) {
		// Null or empty bytes are ignored; otherwise the image is stored under photo/ with a name
		// built from StringUUID.uuid(username) and a .jpeg extension.
		if (avatar != null && avatar.length > 0) {
			ConfigureLoader.INSTANCE.getFsHandler().fileStorage(deploy, avatar,
					"photo/" + MimeTypeUtil.fileWithExt(StringUUID.uuid(username).toString(), ".jpeg"), null, false, "");
		}
	}

	@Override
	public void update(String id, AccountDataModel thiz) throws WebOSBOException {
		// Any app contexts on the incoming model are replaced by a copy of the cached multiapp
		// list before saving.
		thiz.setAppContext(new ArrayList<>(WebContext.INSTANCE.cache().getMultiapp()));
		super.update(id, thiz);
	}

	public AccountDataModel removeByID(String subfirm, String uuid) throws WebOSBOException {
		return removeByID(null, subfirm, uuid);
	}

	/**
	 *
	 * @param firmContext
	 * @param uuid
	 * @throws WebOSBOException
	 */
	public AccountDataModel removeByID(String firmContext, String subfirm, String uuid) throws WebOSBOException {
		// Loading inside the firm scope first means an id from another scope removes nothing;
		// returns null when nothing matched, otherwise the removed account.
		AccountDataModel u = load(firmContext, subfirm, uuid);
		if (u != null)
			remove(u);
		return u;
	}

	public void removeByUserPrefix(String username, String subfirm) throws WebOSBOException {
		removeByUserPrefix(username, null, subfirm);
	}

	public void removeByUserPrefix(String username, String firmContext, String subfirm) throws WebOSBOException {
		// Removes every account with this username inside the firm scope, whatever its status.
		QueryImpl q = new QueryImpl().field("username").equal(username);
		SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);

		// Deletion has to come first; otherwise existedAccount would still count the accounts
		// being removed and the profile would be kept.
		super.remove(q);
		/** remove the user profile when that account is the last one */
		if (!existedAccount(username))
			getProfileBO().removeByUsercode(username);
		ConfigureLoader.INSTANCE.ini().getServiceContext().accountRemove(firmContext,
				CollectionUtils.asList(username));
	}

	public void removeByFirm(String firmContext) throws WebOSBOException {
		QueryImpl q = new QueryImpl();
		SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);
		// Usernames are collected before the delete, since the same query finds nothing
		// afterwards; the list drives both profile cleanup and the notification.
		List<String> result = super.distinct("username", q);
		super.remove(q);
		/** remove the user profile when that account is the last one */
		if (!CollectionUtils.isEmpty(result)) {
			for (String username : result)
				if (!existedAccount(username))
					getProfileBO().removeByUsercode(username);
		}
		ConfigureLoader.INSTANCE.ini().getServiceContext().accountRemove(firmContext,
				result);
	}

	public void remove(AccountDataModel u) throws WebOSBOException {
		// A null account is ignored. The notification uses the account's own firm context rather
		// than a caller-supplied one.
		if (u != null) {
			super.remove(u.getUuid());
			/** remove the user profile when that account is the last one */
			if (!existedAccount(u.getUsername()))
				getProfileBO().removeByUsercode(u.getUsername());

			ConfigureLoader.INSTANCE.ini().getServiceContext().accountRemove(u.getFirmContext(),
					CollectionUtils.asList(u.getUsername()));
		}
	}

	public List<String> contextPrefix(String username) throws WebOSBOException {
		// A null or empty username returns null instead of an empty list.
		if (!StringUtils.hasLength(username))
			return null;
		QueryImpl q = new QueryImpl().field("username").equal(username);
		SiteProfileUtil.multiappBuilder(q);
		return distinct("firmContext", q);
	}

	public AccountDataModel load(String subfirm, String uuid) throws WebOSBOException {
		return load(null, subfirm, uuid);
	}

	public AccountDataModel load(String firmContext, String subfirm, String uuid) throws WebOSBOException {
		// The uuid is turned into the store's id form with BaseDBStore.getId before matching _id.
		QueryImpl criteria = new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid));

		SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, criteria);
		return load(criteria);
	}

	/**
	 * 
	 * @param team
	 *            the UUID of Team
	 * @return
	 * @throws WebOSBOException
	 */
	public SearchDTO<AccountDataModel> queryByDepartment(String team) throws WebOSBOException {
		// A single argument is treated as the team; no firm context and no keyword are applied.
		return queryByDepartment(null, "", team, "");
	}

	public SearchDTO<AccountDataModel> queryByDepartment(String subfirm, String team) throws WebOSBOException {
		return queryByDepartment(null, subfirm, team, "");
	}

	public SearchDTO<AccountDataModel> queryByDepartment(String firmContext, String team, String keyword)
			throws WebOSBOException {
		return queryByDepartment(firmContext, "", team, keyword);
	}

	public SearchDTO<AccountDataModel> queryByDepartment(String firmContext, String subfirm, String team,
			String keyword) throws WebOSBOException {
		Query criteria = new QueryImpl();
		// The department filter is added only for a non-empty team, so an empty team lists every
		// account in the scope.
		if (StringUtils.hasLength(team)) {
			criteria.field("departments").equal(team);
		}

		SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, criteria);

		// The keyword matches fullname or username with like, and this OR group is ANDed onto the
		// scoped query.
		if (StringUtils.hasLength(keyword)) {
			criteria.and(
					criteria.or(criteria.criteria("fullname").like(keyword), criteria.criteria("username").like(keyword)));
		}
		return query((QueryImpl) criteria);
	}

	public void removeDepartment(String firmContext, String subfirm, String team) throws WebOSBOException {
		QueryImpl q = new QueryImpl();
		SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);

		// Pulls the team from the departments array of every account in the firm scope; accounts
		// without it are unaffected.
		update((UpdateImpl) new UpdateImpl().removeAll("departments", team), q);
	}

	public void removeDepartment(String firmContext, String subfirm, List<String> teams) throws WebOSBOException {
		QueryImpl q = new QueryImpl();
		SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);

		update((UpdateImpl) new UpdateImpl().removeAll("departments", teams), q);
	}

	public AccountDataModel loadByUserPrefix(String username, String subfirm) throws WebOSBOException {
		return loadByUserPrefix(username, null, subfirm);
	}

	public AccountDataModel loadByUserPrefix(String username, String firmContext, String subfirm)
			throws WebOSBOException {
		// An empty username returns null without querying.
		if (StringUtils.hasLength(username)) {
			QueryImpl q = new QueryImpl().field("username").equal(username);
			SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);
			return load(q);
		} else
			return null;
	}

	public AccountDataModel checkUserFirm(String username) throws WebOSBOException {
		// Defaults the scope to the current web context from the cache.
		return checkUserFirm(username, WebContext.INSTANCE.cache().getWebContext());
	}

	public AccountDataModel checkUserFirm(String username, String firmContext) throws WebOSBOException {
		if (StringUtils.hasLength(username)) {
			QueryImpl q = new QueryImpl().field("username").equal(username);
			SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);
			logger.debug("Query {}", q);
			return load(q);
		} else
			return null;
	}

	/**
	 * Counts accounts in the firm scope of any status.
	 */
	public long count(String firmContext) throws WebOSBOException {
		QueryImpl q = new QueryImpl();
		SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);
		return super.count(q);
	}

	public AccountDataModel checkUserFirm(String username, String firmContext, String department)
			throws WebOSBOException {
		if (StringUtils.hasLength(username)) {
			// Matches only when the username and a departments value equal to the given department
			// are both present.
			QueryImpl q = new QueryImpl().field("username").equal(username).field("departments")
					.equal(department);
			SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);

			return load(q);
		} else
			return null;
	}

	public SearchDTO<AccountDataModel> queryByUsername(String username) throws WebOSBOException {
		// Only activated accounts count here, scoped with a null firm context.
		QueryImpl q = new QueryImpl().field("status").equal(AccountStatus.ACTIVATED.name()).field("username")
				.equal(username);

		SiteProfileUtil.multiappBuilder(getSubfirmBO(), null, q);

		return query(q);
	}

	public SearchDTO<AccountDataModel> getBySite(String subfirm) throws WebOSBOException {
		return getBySite(null, subfirm);
	}

	public SearchDTO<AccountDataModel> getBySite(String firmContext, String subfirm) throws WebOSBOException {
		QueryImpl q = new QueryImpl();
		SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);

		return query(q);
	}

	public SearchDTO<AccountDataModel> queryBySite() throws WebOSBOException {
		return queryBySite(null, "");
	}

	public SearchDTO<AccountDataModel> queryBySite(String subfirm) throws WebOSBOException {
		return queryBySite(null, subfirm);
	}

	public SearchDTO<AccountDataModel> queryBySite(String firmContext, String subfirm) throws WebOSBOException {
		QueryImpl q = new QueryImpl();

		SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);
		return query(q);
	}

	public SearchDTO<AccountDataModel> queryBySite(String subfirm, List<String> notInList) throws WebOSBOException {
		return queryBySite(null, subfirm, notInList);
	}

	public SearchDTO<AccountDataModel> queryBySite(String firmContext, String subfirm, List<String> notInList)
			throws WebOSBOException {

		// Usernames in notInList are excluded, and only the prefix, username and fullname fields
		// are fetched.
		Query q = new QueryImpl().field("username").notIn(notInList)
				.retrievedFields(true, "prefix", "username", "fullname");

		SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);

		return query((QueryImpl) q);
	}

	public List<String> firmByUsername(String username) throws WebOSBOException {
		// No firm scoping: returns every firm context where this username has an activated
		// account.
		QueryImpl q = new QueryImpl().field("status").equal(AccountStatus.ACTIVATED.name()).field("username")
				.equal(username);

		return super.distinct("firmContext", q);
	}

	/**
	 * Returns distinct mobile values of activated accounts, so two users sharing a number yield
	 * one entry.
	 */
	public List<String> phoneByUsers(Collection<String> username) throws WebOSBOException {
		QueryImpl q = new QueryImpl().field("status").equal(AccountStatus.ACTIVATED.name()).field("username")
				.in(username);

		return super.distinct("mobile", q);
	}

	public List<String> queryByFirmContext(List<String> firmContexts) throws WebOSBOException {
		// Distinct usernames with an activated account in any of the given firm contexts.
		QueryImpl q = new QueryImpl().field("status").equal(AccountStatus.ACTIVATED.name()).field("firmContext")
				.in(firmContexts);

		return super.distinct("username", q);
	}

	/**
	 * 
	 * @param firmContexts
	 *            List of site IDs
	 * @param keyword
	 * @param offset
	 * @param limit
	 * @return
	 * @throws WebOSBOException
	 */
	public SearchDTO<AccountDataModel> queryBySite(List<String> firmContexts, String keyword, int offset, int limit)
			throws WebOSBOException {
		// Groups on username and fullname with GroupOperator.FIRST, fetches only those two fields
		// and sorts by fullname.
		Query q = new QueryImpl().field("firmContext").in(firmContexts)
				.group(GroupOperator.FIRST, new String[] { "username", "fullname" }).retrievedFields(true, "username",
						"fullname")
				.order("fullname");

		if (StringUtils.hasLength(keyword)) {
			q.and(q.or(q.criteria("username").like(keyword), q.criteria("fullname").like(keyword)));
		}

		// Offset is applied when zero or more and limit only when positive, so limit 0 means no
		// limit; offset 20 with limit 10 returns the third page of ten.
		if (offset >= 0)
			q.offset(offset);
		if (limit > 0)
			q.limit(limit);

		SiteProfileUtil.multiappBuilder(q);

		return query((QueryImpl) q);
	}

	public SearchDTO<AccountDataModel> globalSearch(String keyword, int offset, int limit) throws WebOSBOException {
		// No firm scoping and no status filter: searches accounts across every firm.
		Query q = new QueryImpl().order("fullname").retrievedFields(true, "firmName", "username", "fullname");

		if (StringUtils.hasLength(keyword)) {
			q.and(q.or(q.criteria("username").like(keyword), q.criteria("fullname").like(keyword)));
		}

		if (offset >= 0)
			q.offset(offset);
		if (limit > 0)
			q.limit(limit);

		return query((QueryImpl) q);
	}

	public SearchDTO<AccountDataModel> globalSearch(List<String> usernames) throws WebOSBOException {
		Query q = new QueryImpl().field("username").in(usernames);

		return query((QueryImpl) q);
	}

	public boolean globalExisted(String username) throws WebOSBOException {
		// Counts accounts of any status across all firms, with no multiappBuilder scoping.
		Query q = new QueryImpl().field("username").equal(username);

		return count((QueryImpl) q) > 0;
	}

	public boolean globalExisted(String firmContext, String username) throws WebOSBOException {
		Query q = new QueryImpl().field("firmContext").equal(firmContext).field("username").equal(username);

		return count((QueryImpl) q) > 0;
	}

	public void updateDefaultRole(String username, String fullname, String app, String firmContext, String prefix,
			String status) {
		updateDefaultRole(username, fullname, app, false, null, firmContext, prefix, status);
	}

	/**
	 * Builds a fresh account and stores it through add, so an existing account in the same firm
	 * scope is left unchanged and its uuid is returned.
	 */
	public AccountDataModel updateDefaultRole(String username, String fullname, String app, boolean fromDepartment,
			List<String> defaultRole, String firmContext, String prefix, String status) {
		AccountDataModel u = new AccountDataModel();

		if (!CollectionUtils.isEmpty(defaultRole)) {
			// With fromDepartment the list is read as department ids; otherwise it is joined into
			// one comma-separated roles string, e.g. admin and user become "admin,user".
			if (fromDepartment) {
				u.getDepartments().addAll(defaultRole);
			} else {
				String _r = "";
				String split = "";
				for (String r : defaultRole) {
					_r += (split + r);
					split = ",";
				}
				u.setRoles(_r);
			}
		}
		u.setUsername(username);
		u.setFullname(fullname);
		u.setFirmContext(firmContext);
		u.setPrefix(prefix);
		u.setStatus(status);

		String id = add(u);
		// add does not set the uuid on its early-return path for an existing account, so it is set
		// here from the returned id.
		if (StringUtils.hasLength(id)) {
			u.setUuid(id);
		}
		return u;
	}

	public void updateMetaData(String username, String fullname, String mobile) {
		// Applies to every activated account with this username in every firm.
		QueryImpl q = new QueryImpl().field("status").equal(AccountStatus.ACTIVATED.name()).field("username")
				.equal(username);

		Update u = new UpdateImpl().set("fullname", fullname);
		// Mobile is written only when non-empty, so a blank value keeps the stored number;
		// fullname is always set, even to null.
		if (StringUtils.hasLength(mobile)) {
			u.set("mobile", mobile);
		}

		super.update((UpdateImpl) u, q);
	}

	public boolean existedAccount(String username) {
		// Only activated accounts count, across all firms; this is the test the removal paths use
		// before deleting a profile.
		QueryImpl q = new QueryImpl().field("status").equal(AccountStatus.ACTIVATED.name()).field("username")
				.equal(username);

		return super.count(q) > 0;
	}

	public boolean existedUserFirm(String username, String firmContext) throws WebOSBOException {
		// Counts accounts of any status within the firm scope.
		QueryImpl q = new QueryImpl().field("username").equal(username);
		SiteProfileUtil.multiappBuilder(getSubfirmBO(), firmContext, q);

		return count(q) > 0;
	}

	public boolean existedUserFirm(String username, List<String> firmContexts) throws WebOSBOException {
		// Requires an activated account in one of the listed contexts, with the one-argument
		// multiappBuilder added on top.
		QueryImpl q = new QueryImpl().field("status").equal(AccountStatus.ACTIVATED.name()).field("username")
				.equal(username).field("firmContext").in(firmContexts);

		SiteProfileUtil.multiappBuilder(q);

		return count(q) > 0;
	}

	public int userApplication(String firmContext, String appContext) {
		QueryImpl q = new QueryImpl().field("firmContext").equal(firmContext).field("appContext")
				.equal(appContext);

		// The long count is narrowed to int.
		return (int) count(q);
	}

	public List<AppRedirect> queryAppByUsername(SiteDataModel site, String cfg, String username, String appContext) {
		logger.debug("queryAppByUsername: {}", username);
		if (!StringUtils.hasLength(username))
			return new ArrayList<AppRedirect>();

		// A null result becomes an empty list so the membership test below treats the user as
		// having no firms.
		List<String> firms = firmByUsername(username);
		if (firms == null)
			firms = new ArrayList<String>();
		logger.debug("Context {} found by {} user.", firms, username);

		try {
			// The converge result is a raw List, cast to AppRedirect items when looping.
			List membership = SiteProfileUtil.lotusProxy().converge(cfg, username, SiteProfileUtil.redirectBuilder(site),
					appContext);
			if (CollectionUtils.isEmpty(membership)) {
				logger.debug("There is no app with {} converge of {} user", appContext, username);
				return new ArrayList<AppRedirect>();
			} else {
				List<AppRedirect> result = new ArrayList<AppRedirect>();
				for (AppRedirect redirect : (List<AppRedirect>) membership) {
					logger.debug("Firm context {} and uriPrefix {} is checking...", redirect.getFirmContext(),
							redirect.getUriPrefix());

					/**
					 * check for community
					 */
					if (redirect.isCommunity()) {
						/** All user in community */
						result.add(redirect);
					} else if (firms.size() > 0) {
						if (StringUtils.hasLength(redirect.getFirmContext()) && firms.contains(redirect.getFirmContext()))
							result.add(redirect);
						else if (StringUtils.hasLength(redirect.getUriPrefix())
								&& firms.contains(redirect.getUriPrefix())) {
							result.add(redirect);
						}
					}
				}
				return result;
			}
		} catch (Throwable t) {
			// Any Throwable from the proxy or the loop is logged at debug and the user gets an
			// empty list.
			logger.debug("Proxy load fail.", t);
		}
		return new ArrayList<AppRedirect>();
	}

	public void init() {
		// Indexes match the field combinations queried in this class, such as username with status
		// in existedAccount.
		ensureIndex("firmContext");
		ensureIndex("username");
		ensureIndex("firmContext,username");
		ensureIndex("firmContext,appContext");
		ensureIndex("firmContext,username,appContext");
		ensureIndex("username,status");
		ensureIndex("firmContext,username,status");
		ensureIndex("firmContext,username,prefix");
		ensureIndex("firmContext,departments,username,fullname");
		ensureIndex("username,fullname");

		/**
		 * Update the account with the missing user profile.
		 */
		SearchResult _result = super.rawLookups(new QueryImpl().field("ref").sizeEq(0),
				new String[][] { { "icloudplatform-user-profile", "username", "username", "ref" } });

		// rawLookups joins the user-profile collection on username into ref and keeps rows where
		// ref is empty, i.e. accounts with no profile; a profile is built for each.
		if (_result != null && _result.getTotal() > 0) {
			for (JSONDB act : (List<JSONDB>) _result.getItems()) {
				AccountDataModel account = convert(act);
				UserProfileModel pm = new UserProfileModel();
				pm.setUsername(account.getUsername());
				// getPattern splits the fullname into three parts read as first, middle and last
				// name.
				String[] fullname = UserProfileModel.getPattern(account.getFullname());
				pm.setFname(fullname[0]);
				pm.setMname(fullname[1]);
				pm.setLname(fullname[2]);

				getProfileBO().add(pm);
			}
		}

		// Seeding from the resource file runs only when at least one site exists.
		SearchDTO<SiteDataModel> firms = getSiteBO().query();
		if (firms != null && firms.getTotal() > 0) {
			/**
			 * auto load cloudDomain
			 */
			for (SiteDataModel firm : firms.getItems()) {
				// Each site with a cloud domain sets the cached domain in turn, so with several
				// such sites the last one processed remains in the cache.
				if (StringUtils.hasLength(firm.getCloudDomain())) {
					WebContext.INSTANCE.cache().setCloudDomain(firm.getCloudDomain());
					SiteProfileUtil.contextBuilder(firm);
				}
			}

			logger.debug("init account data from {} file", "account-data.json");
			String json = ResourceUtil.getResourceAsString("account-data.json");
			if (StringUtils.hasLength(json)) {
				JSONArray accounts = ResourceUtil.getJsonAsArray(json);
				if (accounts.size() > 0) {
					logger.debug("load {} items", accounts.size());
					SimpleUserProfile os = ConfigureLoader.INSTANCE.ini().getHdlUserProfile();

					for (int i = 0; i < accounts.size(); i++) {
						JSONObject in = (JSONObject) accounts.get(i);
						AccountDataModel account = JSONUtil.json2Bean(AccountDataModel.class, in);
						// Entries without a username are skipped.
						if (!StringUtils.hasLength(account.getUsername()))
							continue;

						logger.debug("update this account {}", account.getUsername());

						// Each entry is tried against every site; the same account object is
						// reused, so its prefix, firm name and firm context are overwritten on
						// each pass.
						for (SiteDataModel firm : firms.getItems()) {
							try {
								account.setPrefix(firm.getPrefix());
								account.setFirmName(firm.getName());

								if (!StringUtils.hasLength(account.getFullname())) {
									account.setFullname(account.getUsername());
								}

								// Lookup uses the site's firm context and the account's prefix; an
								// existing match means this site is skipped.
								AccountDataModel check = loadByUserPrefix(account.getUsername(), firm.getFirmContext(),
										account.getPrefix());
								if (check == null) {
									account.setFirmContext(firm.getFirmContext());
									account.setAppContext(
											new ArrayList<String>(WebContext.INSTANCE.cache().getMultiapp()));
									// super.add skips this class's add, so none of its defaults
									// and no accountCreate notification apply.
									String id = super.add(account);
									if (StringUtils.hasLength(id)) {
										BaseUserModel user = new BaseUserModel();
										user.setUsername(account.getUsername());
										user.setTimezone(TimeZone.getDefault().getID());
										try {
											// Creates the user in the profile handler with the
											// JSON password when present, otherwise null, and the
											// JVM default timezone.
											os.createAccount(user,
													SiteProfileUtil.getAccountDomain(firm, firm.getFirmContext()),
													SiteProfileUtil.getOrgDomain(firm, firm.getFirmContext()), null,
													in.has("password") ? in.getString("password") : null,
													ConfigureLoader.INSTANCE.ini().isEmailEnabled());
										} catch (Throwable t) {
											// A failure here is only logged; the stored account
											// stays and seeding goes on.
											logger.debug("Error of adding account to organization.", t);
										}
									}
								}
							} catch (BusinessException e) {
								// A BusinessException for one site is logged and the loop moves on
								// to the next site.
								logger.debug("Load from database fail.", e);
							}
						}
					}
				}
			}
		}
	}
}
