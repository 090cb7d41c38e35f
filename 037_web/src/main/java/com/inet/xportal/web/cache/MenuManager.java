/*
 * Caches menu graphs per site and menu, and keeps them in step with the pages held by PageManager.
 * Each per-site accessor builds its cache key through getKey, which is a UUID derived from
 * "site:menu". menuRebuild walks all cached pages and writes each matching page's URI plus the
 * configured extension into its menu's active-menu namespace. menuReject strips a menu from every
 * page that lists it and clears that page's active-menu pair.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.exception.BeanModificationException;
import com.inet.xportal.web.template.GraphMenuContext;
import com.inet.xportal.web.util.StringUUID;

import java.util.Iterator;

/**
 * Menu Manager
 *
 */
public enum MenuManager {

    INSTANCE;

    private final MenuCacheManager instance = new MenuCacheManager();

    public MenuCacheManager cache() {
        return instance;
    }

    /**
     * <p>
     * Rebinds the active menu entry of every page that refers to the given menu.
     * </p>
     *
     * @param menu
     */
    public void menuRebuild(final String menu) {

        Iterator<String> iterator = PageManager.INSTANCE.cache().getKeys().iterator();
        while (iterator.hasNext()) {

            String key = iterator.next();

            PageDTO page = PageManager.INSTANCE.cache().getItem(key);
            // The active-menu pair is read as the menu name at index 0 and the namespace at index
            // 1; pages with no pair, or with a pair of any other length, are skipped.
            if (page.getMenuActive() != null && page.getMenuActive().length == 2) {
                if (menu.equalsIgnoreCase(page.getMenuActive()[0])) {
                    // For example, a page with pair ["main", "home"] and URI "/index" stores
                    // "/index" plus the extension under namespace "home" of menu "main" for that
                    // page's site. Nothing happens if that menu is not cached.
                    INSTANCE.cache().setValue(page.getSite(), menu, page.getMenuActive()[1], page.getUri() + XUriManager.INSTANCE.cache().getExtension());
                }
            }
        }

    }

    /**
     * <p>
     * Removes the given menu from every page that uses it.
     * </p>
     * 
     * @param menu
     */
    public void menuReject(final String menu) {

        Iterator<String> iterator = PageManager.INSTANCE.cache().getKeys().iterator();
        while (iterator.hasNext()) {

            String key = iterator.next();
            PageDTO page = PageManager.INSTANCE.cache().getItem(key);

            // check menu belongs to this page
            if (page.getMenus().contains(menu)) {

                page.getMenus().remove(menu);
                if (page.getMenuActive() != null && page.getMenuActive().length == 2) {
                    if (menu.equalsIgnoreCase(page.getMenuActive()[0])) { // belongs refer menu
                        page.setMenuActive(null);
                    }
                }
                // The page is written back so that the cache holds the shortened menu list and the
                // cleared active pair.
                PageManager.INSTANCE.cache().setItem(key, page);
            }
        }
    }

    public class MenuCacheManager extends LocalCacheManager<GraphMenuContext> {

        private MenuCacheManager() {
            super("menus");
        }

        public void setItem(String site, String menu, GraphMenuContext item) {

            String key = getKey(site, menu);
            MenuCacheManager.this.setItem(key, item);
        }

        public GraphMenuContext getItem(String site, String menu) {

            String key = getKey(site, menu);
            return MenuCacheManager.this.getItem(key);
        }

        public void removeItem(String site, String menu) {

            String key = getKey(site, menu);
            MenuCacheManager.this.removeItem(key);
        }

        public void setValue(String site, String menu, String ns, String value) throws BeanModificationException {

            String key = getKey(site, menu);

            // A missing entry is not created; the update is simply dropped.
            GraphMenuContext menuContext = getItem(key);
            if (menuContext != null) {
                menuContext.setValue(ns, value);
                setItem(site, menu, menuContext);
            }
        }

        public void resetValue(String site, String menu, String ns) {

            String key = getKey(site, menu);

            GraphMenuContext menuContext = getItem(key);
            if (menuContext != null) {
                menuContext.removeValue(ns);
                setItem(site, menu, menuContext);
            }
        }

        public void resetValue(String site, String ns) {

            Iterator<String> iterator = MenuCacheManager.this.getKeys().iterator();
            while (iterator.hasNext()) {

                String key = iterator.next();
                GraphMenuContext menuContext = getItem(key);
                // Only entries whose stored site equals the given site, case-sensitively, lose the
                // namespace. Keys from getKeys are already hashed, so the raw key is passed to
                // setItem.
                if (menuContext != null && menuContext.getSite().equals(site)) {

                    menuContext.removeValue(ns);
                    setItem(key, menuContext);
                }
            }
        }

        public String getKey(String site, String menu) {

            StringBuilder menubui = new StringBuilder();
            menubui.append(site).append(":").append(menu);

            // Hashing the joined text gives a fixed-form key, so pairs that produce the same
            // "site:menu" text, such as "a:b" with "c" and "a" with "b:c", share one entry.
            return StringUUID.uuid(menubui.toString()).toString();
        }
    }
}
