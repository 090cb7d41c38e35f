/*
 * Manages CMS firms, which are tenants keyed by a prefix, in the "cms-design-firm" collection.
 * Firms are joined with "cms-design-member" records on prefix, and the match is exposed as "ref".
 * The multitenant hooks decide whether a prefix may serve a URI and which roles a principal holds
 * under each prefix, combining published sites with the member's own prefixes. Visibility queries
 * require an enabled firm and an activated joined member.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSMember;
import com.inet.xportal.web.annotation.MultitenantAnnotation;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.FirmPrefixVerification;
import com.inet.xportal.web.security.CloudMultitenant;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;
import org.bson.types.ObjectId;

@Named("CMSDesignFirmBO")
@MultitenantAnnotation
public class CMSFirmBO extends MagicContentBO<CMSFirm> implements FirmPrefixVerification, CloudMultitenant, BeanInitiateInvoke {

	/**
	 * Firm membership by prefix
	 */
	@Inject
	private CMSMemberBO memberBO;

	@Inject
	protected CMSFirmBO(MagicContentBF magicContentBF) {
		super(magicContentBF, "cms-design-firm");
	}

	public String add(CMSFirm firm, boolean activate, String member, String fullname) {
		// The member is registered before the firm check, so a call for an existing prefix still
		// adds the member. The existing firm's owner and fields stay unchanged, and its UUID is
		// returned.
		if (!memberBO.existedMember(firm.getPrefix(), member)) {
			CMSMember mem = new CMSMember();
			mem.setPrefix(firm.getPrefix());
			mem.setMember(member);
			mem.setFullname(fullname);
			mem.setActivated(activate);
			memberBO.add(mem);
		}
		CMSFirm existFirm = this.loadByPrefix(firm.getPrefix());
		if (existFirm != null) {
			return existFirm.getUuid();
		}
		firm.setOwner(member);
		return super.add(firm);
	}

	public SearchDTO<CMSFirm> firmOfMember(String user) throws WebOSBOException {

		/** enabled Prefix */
		Query<CMSFirm> query = new QueryImpl<CMSFirm>().field("enabled").equal(true);
		query = query.field("ref.activated").equal(true);
		query = query.field("ref.member").equal(user);

		// Joins on prefix on both sides and exposes matching members as ref, which the ref.*
		// conditions above filter.
		return super.lookups((QueryImpl) query, "cms-design-member", new String[][] { { "prefix", "prefix", "ref" } });
	}

	public boolean owner(String prefix, String user) throws WebOSBOException {
		Query<CMSFirm> query = new QueryImpl<CMSFirm>().field("enabled").equal(true);
		query = query.field("prefix").equal(prefix);
		query = query.field("owner").equal(user);
		return super.count((QueryImpl) query) > 0L;
	}

	public CMSFirm loadByName(String prefix, String user) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>().field("prefix").equal(prefix);
		List<ObjectId> list = this.firmVisible(query, user);
		if (CollectionUtils.isEmpty(list)) {
			return null;
		}
		// Returns one firm among the visible ids, or null when the user sees none.
		return super.load((QueryImpl) new QueryImpl<>().field("_id").in(list));
	}

	public CMSFirm loadByPrefix(String prefix) throws WebOSBOException {
		Query<CMSFirm> query = new QueryImpl<CMSFirm>().field("prefix").equal(prefix);
		return super.load((QueryImpl) query);
	}

	@Override
	public void removeByPrefix(String prefix) throws WebOSBOException {
		memberBO.removeByPrefix(prefix);
		Query<CMSFirm> query = new QueryImpl<CMSFirm>().field("prefix").equal(prefix);
		super.remove((QueryImpl) query);
	}

	@Override
	protected Class<CMSFirm> getClassConvetor() {
		return CMSFirm.class;
	}

	protected List<ObjectId> firmVisible(Query<JSONDB> oquery, String user) {

		Query<JSONDB> query = oquery.field("enabled").equal(true);
		query = query.field("ref.activated").equal(true);
		// Grouping by _id collapses a firm that matched several members into one row. Each row's
		// _id is then a key document whose own _id field holds the firm id.
		query.group("_id");
		// A null or empty user drops the member filter, so any activated member makes the firm
		// visible.
		if (StringUtils.hasLength(user)) {
			query = query.field("ref.member").equal(user);
		}

		SearchResult result = super.rawLookups((QueryImpl) query, "cms-design-member", new String[][] { { "prefix", "prefix", "ref" } });
		List<ObjectId> ids = new ArrayList<>();
		if (result != null && result.getTotal() > 0) {
			for (JSONDB json : (List<JSONDB>) result.getItems()) {
				Document doc = (Document) json.get("_id");
				ids.add(doc.getObjectId("_id"));
			}
		}
		return ids;
	}

	@Override
	public boolean verification(String prefix, String uri) {

		if (SitePublishManager.INSTANCE.sites().contains(prefix)) {
			return true;
		}

		// The theme is the first path segment. For "/blog/page", start is 1, end is 5 and the
		// theme is "blog". For "/blog" there is no second slash, end is -1 and the URI is refused.
		int start = uri.startsWith("/") ? 1 : 0;
		int end = uri.indexOf("/", start + 1);
		if (end <= start) {
			return false;
		}
		String theme = uri.substring(start, end);
		Query<CMSFirm> query = new QueryImpl<CMSFirm>().field("enabled").equal(true);
		query = query.field("theme").equal(theme);
		// A theme registered by an enabled firm is restricted to firms with the requesting prefix,
		// and the second count runs with the prefix condition added.
		if (super.count((QueryImpl) query) > 0) {
			query.field("prefix").equal(prefix);
			return super.count((QueryImpl) query) > 0;
		}
		/**
		 * No firm has registered this theme, so it is global
		 */
		return true;
	}

	@Override
	public HashMap<String, List<String>> getRolePrefix(String principal) {
		// Every prefix maps to the principal's same base role list. With no base roles the method
		// returns null before sites are read.
		List<String> roles = CloudAASService.INSTANCE.cache().getCaasService().getRoleService().baseRoles(principal);
		if (CollectionUtils.isEmpty(roles)) {
			return null;
		}

		HashMap<String, List<String>> hash = new HashMap<String, List<String>>();

		CMSSiteBO siteBO = (CMSSiteBO) WebContext.INSTANCE.cache().getBean(CMSSiteBO.class);
		List<String> sites = siteBO.publishedTheme();
		if (!CollectionUtils.isEmpty(sites)) {
			for (String prefix : sites) {
				hash.put(prefix, roles);
			}
		}

		// Member prefixes are added after published sites, so a prefix found in both appears once.
		List<String> prefixes = memberBO.prefixOfMember(principal);
		if (!CollectionUtils.isEmpty(prefixes)) {
			for (String prefix : prefixes) {
				hash.put(prefix, roles);
			}
		}

		return hash.isEmpty() ? null : hash;
	}

	public void init() {
		// Serves lookups by prefix alone and by prefix together with enabled.
		super.ensureIndex("prefix");
		super.ensureIndex("prefix,enabled");
	}

}
