/*
 * Stores CMS menu entries per firm as a tree. Each entry records its parent in
 * attribute.referenceParent and its place among siblings in attribute.position. nextIndex and
 * updatePosition keep sibling positions in order: one gives the slot after the last sibling, the
 * other shifts siblings to open a slot. Cache keys built by menuCacheID are dropped by firm
 * through clearPrefixCache. As an asset reader for the "menuCMS" type, assetBuilder loads entries
 * by id and returns them in the requested order. init creates indexes and rewrites old "root"
 * parent references to "__root".
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.MenuContext;
import com.inet.xportal.cms.web.util.AssetUtils;
import com.inet.xportal.cms.web.util.CMSItemUtils;
import com.inet.xportal.cms.web.util.SiteMenuUtil;
import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.annotation.AssetReaderAnnotation;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.provider.DynamicAssetReader;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("MenuContextBO")
@AssetReaderAnnotation(types = "menuCMS")
public class MenuContextBO extends MagicContentBO<MenuContext> implements BeanInitiateInvoke, DynamicAssetReader {

	protected static final Logger logger = LoggerFactory.getLogger(MenuContextBO.class);

	/**
	 * Maps the "attribute" child field to JSONObject. The map is handed to the base class through
	 * childrenConvertMap, and other methods here read attribute as a JSONObject.
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String,Class<?>>();
	static {
		childrenConvert.put("attribute",JSONObject.class);
	}

	@Inject
	protected MenuContextBO(@ContentContext(context = "CMSContext") MagicContentBF baseBusiness) {
		super(baseBusiness, "cms-menu-context");
	}

	/**
	 * Builds a key from four parts joined by slashes. For example, ("a", "menu", "home", true)
	 * gives "CMS-CACHE-MENUCONTEXT-a/menu/home/true".
	 */
	public static String menuCacheID(String assetID, String collectionName, String pageName, boolean assetAccess) {
		return "CMS-CACHE-MENUCONTEXT-" + assetID + "/" + collectionName + "/" + pageName + "/" + assetAccess;
	}

	public SearchDTO<MenuContext> queryIDs(String firm, List<String> uuid) throws WebOSBOException {
		// A null or empty id list returns an empty SearchDTO without querying the store.
		if (!CollectionUtils.isEmpty(uuid)) {
			QueryImpl query = new QueryImpl();
			query.field("firm").equal(firm);
			List<Object> uids = new ArrayList<Object>();
			uuid.forEach(id -> {
				uids.add(BaseDBStore.getId(id));
			});
			query.field("_id").in(uids);
			return super.query(query);
		} else {
			return new SearchDTO<MenuContext>();
		}
	}

	public List<String> parents(String uid, String firm) {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		// Returns each parent reference used in the firm once. The uid argument is not part of the
		// query.
		return super.distinct("attribute.referenceParent", query);
	}

	/**
	 * Returns one past the highest sibling position under menuParent, or 0 when the parent has no
	 * children. For example, siblings at positions 0, 1 and 4 give 5.
	 */
	public int nextIndex(String firm, String menuParent) {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("attribute.referenceParent").equal(menuParent);
		query.order("-attribute.position");
		MenuContext context = super.load(query);
		if (context != null) {
			int index = context.getAttribute().getInt("position");
			index++;
			return index;
		} else {
			return 0;
		}
	}

	/**
	 * Opens a slot at the context's position by moving every sibling under the given parent at
	 * that position or later up by one. The context itself is not stored here.
	 */
	public void updatePosition(String uid, String parent, MenuContext context) {
		if (context != null) {
			// A context without a position is treated as position 0 and keeps that value on the
			// object, so every sibling under the parent is shifted.
			if (!context.getAttribute().has("position")) {
				context.getAttribute().put("position", 0);
			}
			int index = context.getAttribute().getInt("position");
			QueryImpl query = new QueryImpl();
			query.field("firm").equal(context.getFirm());
			query.field("attribute.referenceParent").equal(parent);
			query.field("attribute.position").greaterThanOrEq(index);
			UpdateImpl update = new UpdateImpl();
			update.inc("attribute.position");
			// One update is applied to every matching sibling, not just the first.
			super.update(update, query);
		}
	}

	public void clearCache(MenuContext context) {
		// Clears by the context's firm, so every cached menu entry of that firm goes, not only
		// this one.
		clearPrefixCache(context.getFirm());
	}

	public void clearPrefixCache(String firm) {
		// Passes two prefixes: the menuCacheID form with the firm in the asset slot, and a plain
		// "firm/" prefix.
		CMSItemUtils.clearPrefixCache("CMS-CACHE-MENUCONTEXT-" + firm + "/");
		CMSItemUtils.clearPrefixCache(firm + "/");
	}

	public MenuContext loadById(String uid, String firm, String id) {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("_id").equal(BaseDBStore.getId(id));
		return super.load(query);
	}

	public MenuContext loadByMenuID(String uid, String firm, String menuID) {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("menuID").equal(menuID);
		return super.load(query);
	}

	public void removeByMenuID(String uid, String firm, String menuID) {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("menuID").equal(menuID);
		super.remove(query);
	}

	/**
	 * True when the firm already has an entry with the same type, category, group, name and
	 * language. The same field set is indexed in init.
	 */
	public boolean existsName(String uid, String firm, String language, String type, String pageName, String global,
			String name) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("type").equal(type);
		query.field("category").equal(pageName);
		query.field("group").equal(global);
		query.field("name").equal(name);
		query.field("language").equal(language);

		return count(query) > 0;
	}

	/**
	 * Copies the entries of the firms in AssetUtils.localPrefixes into the target firm, skipping
	 * any whose name key already exists there. Only the copies that were added are returned.
	 */
	public List<MenuContext> copyMenu(String uid, String firm) throws WebOSBOException {
		List<MenuContext> cs = new ArrayList<MenuContext>();
		QueryImpl query = new QueryImpl();
		query.field("firm").in(AssetUtils.localPrefixes());
		SearchDTO<MenuContext> all = query(query);
		if (all != null && all.getTotal() > 0) {
			for (MenuContext item : all.getItems()) {
				if (!existsName(uid, firm, item.getLanguage(), item.getType(), item.getCategory(), item.getGroup(),
						item.getName())) {
					// The loaded item is changed in place and stored as a new record. The returned
					// list holds these same objects with their new uuids.
					item.setFirm(firm);
					String uuid = super.add(item);
					item.setUuid(uuid);
					cs.add(item);
				}
			}
		}
		return cs;
	}

	public SearchDTO<MenuContext> query(String uid, String firm, String language, String group)
			throws WebOSBOException {
		// Empty type and page name make the general query skip those two filters.
		return query(uid, firm, language, "", "", group);
	}

	public SearchDTO<MenuContext> query(String uid, String firm, String language, String type, String pageName,
			String global) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("language").equal(language);
		if (StringUtils.hasLength(type)) {
			query.field("type").equal(type);
		}
		if (StringUtils.hasLength(pageName)) {
			query.field("category").equal(pageName);
		}
		if (StringUtils.hasLength(global)) {
			query.field("group").equal(global);
		}
		// Sorted by ascending position, the order that nextIndex and updatePosition keep.
		query.order("attribute.position");
		return query(query);
	}

	public List<String> groups(String assetID, String firmID, String language, String type, String category)
			throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firmID);
		query.field("language").equal(language);
		if (StringUtils.hasLength(type)) {
			query.field("type").equal(type);
		}
		if (StringUtils.hasLength(category)) {
			query.field("category").equal(category);
		}
		// Returns each group value once for the firm, language and optional type and category.
		return distinct("group", query);
	}

	@Override
	public Object assetBuilder(CMSFirm firm, String firmID, List<String> uuids, String language) {
		// Works only with at least one uuid and a non-empty firm id. Otherwise, or when no entry
		// is found, null is returned.
		if (!CollectionUtils.isEmpty(uuids) && StringUtils.hasLength(firmID)) {
			SearchDTO<MenuContext> contexts = queryIDs(firmID, uuids);
			if (contexts != null && contexts.getTotal() > 0) {
				Map<String, MenuContext> contextMap = new HashMap<String, MenuContext>();
				for (MenuContext context : contexts.getItems()) {
					// SiteMenuUtil.menuPath is run on each entry with the firm before the entry is
					// keyed by its uuid.
					SiteMenuUtil.menuPath(firm, context);
					contextMap.put(context.getUuid(), context);
				}
				// The result follows the order of the requested uuids, not the store's order.
				return ListUtils.orderList(uuids, contextMap);
			}
		}
		return null;
	}

	@Override
	public void init() {
		ensureIndex("firm");
		ensureIndex("attribute.referenceParent");
		ensureIndex("firm,menuID");
		ensureIndex("firm,type,category,name,group,language");

		ensureIndex("firm,language");
		ensureIndex("firm,attribute.referenceParent");
		ensureIndex("firm,attribute.referenceParent,attribute.position");
		ensureIndex("firm,type,attribute.path,attribute.pageUri");
		ensureIndex("firm,language,attribute.position");
		ensureIndex("firm,language,group");
		ensureIndex("firm,language,category");
		ensureIndex("firm,language,category,group");

		ensureIndex("firm,language,type");
		ensureIndex("firm,language,type,category");
		ensureIndex("firm,language,type,group");
		ensureIndex("firm,language,type,group,category");

		// migrate old "root" parent references to "__root"
		QueryImpl query = new QueryImpl();
		// After the first run no entry still points to "root", so later inits find a count of 0
		// and skip the update.
		query.field("attribute.referenceParent").equal("root");
		if (super.count(query) > 0) {
			UpdateImpl updateTree = new UpdateImpl();
			updateTree.set("attribute.referenceParent", "__root");
			super.update(updateTree, query);
		}

	}

	@Override
	protected Class<MenuContext> getClassConvetor() {
		return MenuContext.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		// Gives the base class the attribute-to-JSONObject mapping kept in childrenConvert.
		return childrenConvert;
	}

}
