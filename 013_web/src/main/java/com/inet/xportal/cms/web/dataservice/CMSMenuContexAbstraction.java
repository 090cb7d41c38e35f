/*
 * Serves as the base for menu services. The final biz loads the menu named by "menu" or, failing
 * that, "menuID", and passes it to the subclass. It also provides helpers that save a menu, build
 * or update the menu that mirrors a CMS item, and copy request parameters into a menu's
 * attributes. Saving clears the menu cache after the add or update. A menu built from an item gets
 * type CMSContentPage and keeps the item's uuid under "cmsItemID".
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.bo.MenuContextBO;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.cms.web.model.MenuContext;
import com.inet.xportal.cms.web.util.SiteMenuUtil;
import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class CMSMenuContexAbstraction extends AuthorContextAbstraction {

    @Inject
    protected MenuContextBO menuBO;

    /**
     * Used by attributeUpdate to load the item named by a cmsItemID parameter.
     */
    @Inject
    protected CMSItemBO itemBO;

    @Override
    protected int cmsMode(AbstractBaseAction action, Map<String, Object> params) {
        return 0;
    }

    /**
     * "menu" is tried first and "menuID" only when it is empty. Each failure adds a MENU_ID
     * violation before throwing: MENU_ID_MISSED when both are empty, MENU_NOT_FOUND when the
     * lookup returns null.
     */
    protected MenuContext loadMenu(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String menuid = XParamUtils.getString("menu", params);
        if (!StringUtils.hasLength(menuid)) {
            menuid = XParamUtils.getString("menuID", params);
            if (!StringUtils.hasLength(menuid)) {
                logger.error("Menu ID is required!");
                action.getViolation().add(new ViolationDTO("MENU_ID", "MENU_ID", 1, "MENU_ID_MISSED"));
                throw new WebOSBOException("Bad request!");
            }
        }

        MenuContext menu = menuBO.loadByMenuID(action.getSiteID(), getCMSPrefix(firm), menuid);
        if (null == menu) {
            logger.error("Menu {} is not found!", menuid);
            action.getViolation().add(new ViolationDTO("MENU_ID", "MENU_ID", 1, "MENU_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        return menu;
    }

    /**
     * An empty type becomes "link". An empty uuid marks a new menu, which is added; otherwise the
     * menu is updated by its uuid. The cache is cleared after either, so lists read from the cache
     * reflect the change.
     */
    protected final MenuContext menuUpdate(MenuContext model) {
        if (!StringUtils.hasLength(model.getType())) {
            model.setType("link");
        }

        if (!StringUtils.hasLength(model.getUuid())) {
            menuBO.add(model);
        } else {
            menuBO.update(model.getUuid(), model);
        }

        menuBO.clearCache(model);
        return model;
    }

    protected abstract WebDataService biz(CMSFirm firm, MenuContext menu, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

    @Override
    protected final WebDataService biz(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        return biz(firm, loadMenu(firm, action, params), action, params);
    }

    /**
     * Copies site, firm, menu ID, language, group and subject (as the name) from the item, keeping
     * only the first category. menuCMSContext then sets the type and cmsItemID and may assign a
     * fresh menu ID.
     */
    protected final MenuContext menuCMSBuilder(CMSItemModel model) {
        MenuContext menu = new MenuContext();
        menu.setSite(model.getSite());
        menu.setFirm(model.getFirm());
        menu.setMenuID(model.getMenuID());
        menu.setLanguage(model.getLanguage());
        menu.setName(model.getSubject());

        if (!CollectionUtils.isEmpty(model.getCategories())) {
            menu.setCategory(model.getCategories().get(0));
        }

        menu.setGroup(model.getGroup());
        menuCMSContext(model, menu);
        return menu;
    }

    /**
     * With add true, the menu found by the item's site, firm and menu ID is updated in place, or a
     * new one is built and added when none is found. Request parameters are merged through
     * attributeUpdate in both cases. With add false, the menu with that menu ID is removed.
     */
    protected final void menuCMSBuilder(CMSItemModel model, Map<String, Object> params, boolean add) {
        if (add) {
            MenuContext menu = menuBO.loadByMenuID(model.getSite(), model.getFirm(), model.getMenuID());
            if (null == menu) {
                menu = menuCMSBuilder(model);
                attributeUpdate(menu, params);
                menuBO.add(menu);
            } else {
                // An existing menu has its name, category, group and language refreshed from the
                // item, while its site, firm and uuid stay as loaded.
                menu.setName(model.getSubject());
                if (!CollectionUtils.isEmpty(model.getCategories())) {
                    menu.setCategory(model.getCategories().get(0));
                }

                menu.setGroup(model.getGroup());
                menu.setLanguage(model.getLanguage());
                menuCMSContext(model, menu);
                attributeUpdate(menu, params);
                menuBO.update(menu.getUuid(), menu);
            }
        } else {
            menuBO.removeByMenuID(model.getSite(), model.getFirm(), model.getMenuID());
        }

    }

    /**
     * A null item changes nothing. An item without a menu ID gets a generated token. Either way the
     * menu takes the item's ID and becomes a CMSContentPage pointing at the item's uuid.
     */
    private void menuCMSContext(CMSItemModel model, MenuContext menu) {
        if (null != model) {
            if (!StringUtils.hasLength(model.getMenuID())) {
                // The generated token is set on the item as well, so the item and its menu carry
                // the same menu ID.
                model.setMenuID(StringUUID.uniqueToken());
                menu.setMenuID(model.getMenuID());
            } else {
                menu.setMenuID(model.getMenuID());
            }

            menu.setType("CMSContentPage");
            menu.getAttribute().put("cmsItemID", model.getUuid());
        }
    }

    @SuppressWarnings("deprecation")
    protected final void attributeUpdate(MenuContext menu, Map<String, Object> params) {
        // The menu's current parent is the default root. A "_referenceParent" or "referenceParent"
        // key overrides it even when its value is empty, and an empty root then falls back to
        // "__root".
        String root = SiteMenuUtil.getReferParent(menu);
        if (params.containsKey("_referenceParent")) {
            root = XParamUtils.getString("_referenceParent", params);
        } else if (params.containsKey("referenceParent")) {
            root = XParamUtils.getString("referenceParent", params);
        }
        if (!StringUtils.hasLength(root)) {
            root = "__root";
        }
        // Keys are matched after one leading underscore is dropped, so "_position" and "position"
        // act alike. Any other key is stored only when it had the underscore, e.g. "_icon" is
        // saved as "icon" while "icon" is ignored.
        for (String k : params.keySet()) {
            Object val = params.get(k);
            if (null == val)
                continue;

            String key = k;
            if (key.startsWith("_")) {
                key = k.substring(1);
            }

            if ("position".equalsIgnoreCase(key)) {
                // A position of zero or more is stored and passed to updatePosition under the
                // root. A negative value gives a menu without a uuid the next index under the
                // root, while a saved menu keeps its position.
                int position = XParamUtils.getInteger(val, -1);
                if (position >= 0) {
                    menu.getAttribute().put("position", position);
                    menuBO.updatePosition(menu.getFirm(), root, menu);
                } else if (!StringUtils.hasLength(menu.getUuid())) {
                    menu.getAttribute().put("position", menuBO.nextIndex(menu.getFirm(), root));
                }
            } else if ("cmsItemID".equalsIgnoreCase(key)) {
                String cmscid = XParamUtils.getString(val, "");
                // Only strings that pass CommonUtil.isObjectId are loaded as items; menuCMSContext
                // makes no change when the load returns null.
                if (StringUtils.hasLength(cmscid) && CommonUtil.isObjectId(cmscid)) {
                    CMSItemModel model = itemBO.load(cmscid, menu.getSite(), menu.getFirm());
                    menuCMSContext(model, menu);
                }
            } else if ("path".equalsIgnoreCase(key)) {
                String path = XParamUtils.getString(val, "");
                if (StringUtils.hasLength(path)) {
                    // An id-like path that resolves to a page sets the type to "path" and stores
                    // the page's uri. An id-like path with no page changes nothing. Any other
                    // non-empty path is stored as is under "path".
                    if (CommonUtil.isObjectId(path)) {
                        CMSPageBO pageBO = WebContext.INSTANCE.cache().getBean(CMSPageBO.class);
                        CMSPage page = pageBO.load(path);
                        logger.debug("Page for menu context loaded: {}", page);
                        if (null != page) {
                            menu.setType("path");
                            menu.getAttribute().put("path", path);
                            menu.getAttribute().put("pageUri", page.getPage());
                        }
                    } else {
                        menu.getAttribute().put(key, path);
                    }
                }
            } else if ("referenceParent".equals(key)) {
                menu.getAttribute().put("referenceParent", root);
            } else if (k.startsWith("_")) {
                menu.getAttribute().put(key, val);
            }
        }

        // After the loop, referenceParent is set to the chosen root. A menu that still has no
        // position gets the next index under that root.
        menu.getAttribute().put("referenceParent", root);
        if (!menu.getAttribute().has("position")) {
            menu.getAttribute().put("position", menuBO.nextIndex(menu.getFirm(), root));
        }
    }
}
