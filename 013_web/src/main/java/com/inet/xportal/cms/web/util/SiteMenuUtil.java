/*
 * Resolves where a menu context points, storing the result in its "path" attribute, and keeps a
 * tab's element list in step with the menu contexts of a tab group. menuPath picks a resolution
 * route from the context type: theme pages, stored CMS pages, a reference id or a page service
 * lookup. The tab group methods query menu contexts through the MenuContextBO bean and hand the
 * result to the list-based tabgroupAdjustment, which edits the tab's elements in place. All
 * methods are static and keep no state besides the logger.
 */
package com.inet.xportal.cms.web.util;

import com.inet.xportal.cms.web.bo.MenuContextBO;
import com.inet.xportal.cms.web.data.CMSTabBase;
import com.inet.xportal.cms.web.data.ContextMenuType;
import com.inet.xportal.cms.web.data.MenuContextDTO;
import com.inet.xportal.cms.web.model.MenuContext;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CMSSite context menu utils
 */
public class SiteMenuUtil {

	/**
	 * PAGE_PATH serves both as the "path" menu type and as the attribute key menuPath writes;
	 * PAGE_LINK is both the default type and a boolean key read by TabBaseUtil.
	 */
	public static final String POSITION = "position";
	public static final String CMS_ITEM_ID = "cmsItemID";
	public static final String OWNER_INFO = "ownerInfo";
	public static final String PAGE_PATH = "path";
	public static final String PAGE_LINK = "link";
	public static final String PAGE_URI = "pageUri";
	
	private static final Logger logger = LoggerFactory.getLogger(SiteMenuUtil.class);

	/**
	 * A new list is built on each call; these five names select the theme branch of menuPath.
	 */
	public static List<String> pageTypes() {
		return CollectionUtils.asList("CMSEntryPage", "CMSNewsPage", "CMSAdminPage", "CMSContentPage", "CMSHomePage");
	}

	public static boolean cmsPageType(String type) {
		return pageTypes().contains(type);
	}

	/**
	 * Only menuContext is changed. An empty type becomes "link" first. Branches are tried in order
	 * and the first match wins; if no page or reference is found, path keeps its old value.
	 */
	@SuppressWarnings("unchecked")
	public static void menuPath(final CMSFirm firm, final MenuContextDTO menuContext) {
		if (!StringUtils.hasLength(menuContext.getType())) {
			menuContext.setType(PAGE_LINK);
		}
		logger.debug("Menu Context {}", menuContext.toString());
		
		// Needs a firm with a theme; the first page found for theme, type and the context's own
		// firm, plus the URI extension, becomes path.
		if (cmsPageType(menuContext.getType())) {
			logger.debug("menu type {} of cmsfirm :{}", menuContext.getType(), firm);
			if (firm != null) {
				String theme = ZipModule.getTheme(firm);
				if (StringUtils.hasLength(theme)) {
					logger.debug("Search page theme {} of type {}", theme, menuContext.getFirm());
					List<String> pages = PageManager.INSTANCE.pageService(theme, menuContext.getType(), menuContext.getFirm());
					logger.debug("Page of theme {} found {}", theme, pages);
					if (!CollectionUtils.isEmpty(pages)) {
						menuContext.getAttribute().put(PAGE_PATH, pages.get(0) + XUriManager.INSTANCE.getExtension());
					}
				}
			}
		} else if (firm != null && menuContext.getAttribute() != null && PAGE_PATH.equalsIgnoreCase(menuContext.getType())) {
			// Example: prefix "acme", pageUri "about" and an object id in path give "acme/about"
			// followed by the extension.
			String path = "";
			if (menuContext.getAttribute().has(PAGE_PATH)) {
				path = menuContext.getAttribute().getString(PAGE_PATH);
			}
			String pageUri = "";
			if (menuContext.getAttribute().has(PAGE_URI)) {
				pageUri = menuContext.getAttribute().getString(PAGE_URI);
			}
			logger.debug("Menu context has path: {} - uri {}", 
					path, 
					pageUri);
			if (StringUtils.hasLength(pageUri) && CommonUtil.isObjectId(path)) {
				menuContext.getAttribute().remove(PAGE_PATH);
				menuContext.getAttribute().put(PAGE_PATH, firm.getPrefix() + "/" + pageUri + XUriManager.INSTANCE.getExtension());
			} else {
				// Otherwise the stored path is used as a page key for CMSPageBO; a missing page
				// leaves path unchanged.
				CMSPage page = WebContext.INSTANCE.cache().getBean(CMSPageBO.class).load(path);
				logger.debug("Page for menu context loaded: {}", page);
				if (page != null) {
					menuContext.getAttribute().remove(PAGE_PATH);
					menuContext.getAttribute().put(PAGE_PATH, firm.getPrefix() + "/" + page.getPage() + XUriManager.INSTANCE.getExtension());
				}
			}
		} else if (PAGE_LINK.equalsIgnoreCase(menuContext.getType())
				&& menuContext.getAttribute() != null 
				&& menuContext.getAttribute().containsKey("referenceId")) {
			// The reference id is copied as it is, without prefix or extension.
			menuContext.getAttribute().put(PAGE_PATH, menuContext.getAttribute().getString("referenceId"));
		} else if (!CommonUtil.isObjectId(menuContext.getType())
				&& !PAGE_PATH.equalsIgnoreCase(menuContext.getType())) {
			// Any other type that is neither an object id nor "path" is looked up as a page
			// service name; this includes "link" with no referenceId. A "path" type with no firm
			// matches no branch.
			List<String> pages = PageManager.INSTANCE.pageService(menuContext.getType());
			if (!CollectionUtils.isEmpty(pages)) {
				menuContext.getAttribute().put(PAGE_PATH, pages.get(0) + XUriManager.INSTANCE.getExtension());
			}
		}
	}
	
	/**
	 * Context menus of type MARKETPLACE
	 * @param firmName
	 * @param siteName
	 * @param language
	 * @param tabgroup
	 * @return
	 */
	public static SearchDTO<MenuContext> tabGrpoup(final String firmName, final String siteName, final String language, final String tabgroup) {
		return tabGroup(firmName, siteName, language, "CMSContentPage", ContextMenuType.MARKETPLACE.name(), tabgroup);
	}
	
	/**
	 * Context menus of individual type
	 * @param firmName
	 * @param siteName
	 * @param language
	 * @param pageType
	 * @param type
	 * @param tabgroup
	 * @return
	 */
	public static SearchDTO<MenuContext> tabGroup(final String firmName, final String siteName, final String language, final String pageType, final String type, final String tabgroup) {
		return WebContext.INSTANCE.cache().getBean(MenuContextBO.class).query(firmName, siteName, language, pageType, type, tabgroup);
	}
	
	/**
	 * Update tabgroup entries
	 * @param tabBase
	 * @param delete
	 * @param search
	 */
	public static void tabgroupAdjustment(final CMSTabBase tabBase, final boolean delete, final SearchDTO<MenuContext> search) {
		// Snapshot of the current elements; every entry still here after the loop is removed.
		// Example with delete true, elements A (empty uuid), B and C, and menus for A and B: A is
		// skipped and so removed, B takes its menu's name, C is removed, nothing is added.
		List<PairValueDTO> existingLabels = new ArrayList<PairValueDTO>(tabBase.getElements());
		for (MenuContext menu : search.getItems()) {
			PairValueDTO itemLabel = new PairValueDTO();
			itemLabel.setName(menu.getUuid());
			// Elements are matched by name against the menu uuid, through indexOf on a probe that
			// holds only the name.
			int entry = tabBase.getElements().indexOf(itemLabel);
			if (entry >= 0) {
				// In delete mode an element without a uuid, as ElementUpdate leaves it when
				// cmsItemID is absent, is dropped.
				if (delete && !StringUtils.hasLength(tabBase.getElements().get(entry).getUuid())) {
					continue;
				}
				tabBase.getElements().get(entry).setValue(menu.getName());
				existingLabels.remove(itemLabel);
			} else {
				if (!delete) {
					itemLabel.setValue(menu.getName());
					tabBase.getElements().add(itemLabel);
				}
			}
		}
		for (PairValueDTO elt : existingLabels) {
			tabBase.getElements().remove(elt);
		}
	}
	
	/**
	 * TabBase menu elements update from TabGroup 
	 * @param firmName
	 * @param siteName
	 * @param language
	 * @param tabBase
	 * @param delete
	 */
	public static void tabgroupAdjustment(final String firmName, final String siteName, final String language, final CMSTabBase tabBase, final boolean delete) {
		// With no tab group nothing is queried; delete mode then empties the elements, otherwise
		// they stay.
		if (StringUtils.hasLength(tabBase.getTabgroup())) {
			SearchDTO<MenuContext> search = tabGrpoup(firmName, siteName, language, tabBase.getTabgroup());
			tabgroupAdjustment(tabBase, delete, search);
		} else if (delete) {
			tabBase.getElements().clear();
		}
	}
	
	public static void tabgroupAdjustment(final String firmName, final String siteName, final String language, final String pageType, final String type, final CMSTabBase tabBase, final boolean delete) {
		if (StringUtils.hasLength(tabBase.getTabgroup())) {
			SearchDTO<MenuContext> search = tabGroup(firmName, siteName, language, pageType, type, tabBase.getTabgroup());
			tabgroupAdjustment(tabBase, delete, search);
		} else if (delete) {
			tabBase.getElements().clear();
		}
	}
	
	/**
	 * Falls back to "__root" when the menu is null or has no referenceParent attribute.
	 */
	public static String getReferParent(final MenuContext menu) {
		if (menu != null) {
			if (menu.getAttribute().has("referenceParent")) {
				return menu.getAttribute().getString("referenceParent");
			}
		}
		return "__root";
	}
}
