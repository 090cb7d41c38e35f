/*
 * Keeps site menus in a database through MenuBO and falls back on the module resource menus of the
 * parent handler. query merges stored menus with module menus and marks each key: "[0]" for
 * database entries when flag is false, and "[1]" for menus built from resources. update reads
 * those prefixes to decide whether to reuse a stored template, create a new stored menu or update
 * an existing one. remove deletes the stored copy before delegating.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.MenuBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.impl.DefaultMenuDeployHandler;
import com.inet.xportal.web.model.TWPDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class NoSQLMenuDeployHandler extends DefaultMenuDeployHandler {

    private final MenuBO menuBO;

    /**
     * MenuBO is fetched once from the WebContext bean cache, so that cache must be ready before
     * this handler is built.
     */
    public NoSQLMenuDeployHandler() {
        menuBO = WebContext.INSTANCE.cache().getBean(MenuBO.class);
    }

    @Override
    public TWPDataModel load(String site, String uuid) {
        return menuBO.load(site, uuid);
    }

    public void cleanup(String site, List<String> types) {
        menuBO.removeBySite(site, types);
    }

    protected void filterNewFiles(String site, String module, Map<String, String> confNames) {
        menuBO.newFilesQuery(site, module, confNames);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public Map<String, String[]> query(ServletContext context, String site, String type, boolean flag) {
        logger.debug("Query menu from database..");
        
        // An unknown site yields null, not an empty map.
        SiteDTO siteInfo = SiteManager.INSTANCE.cache().getItem(site);
        if (siteInfo == null) {
            return null;
        }

        // Query menu from database
        SearchDTO<TWPDataModel> result = menuBO.query(site, null, true);
        Map<String, String[]> resultMap = new HashMap();

        if (result != null && result.getTotal() > 0) {
            logger.debug("Add more from default resource module..");
            // Modules already covered by database menus
            List<String> foundMaps = new ArrayList<>(); 
            for (TWPDataModel fountItem : result.getItems()) {
                // With flag set, keys are bare uuids and the third slot is null. Otherwise keys
                // get the "[0]" prefix and the third slot carries the "INETCLOUD-REQUESTED" marker
                // that update looks for.
                if (flag) {
                    resultMap.put(fountItem.getUuid(), new String[] { fountItem.getModule(), fountItem.getName(), null });
                } else {
                    resultMap.put("[0]" + fountItem.getUuid(), new String[] { fountItem.getModule(), fountItem.getName(), "INETCLOUD-REQUESTED" });
                }
                if (!foundMaps.contains(fountItem.getModule())) {
                    foundMaps.add(fountItem.getModule());
                }
            }
            
            // Modules in getDefmaps that have no stored menu are filled from resources with "[1]"
            // keys. For example, stored menus only for module A, with defmaps {A, B}, add only B's
            // resource menus.
            if (!CollectionUtils.isEmpty(getDefmaps())) {
                for (String module : (Set<String>) (Set) getDefmaps().keySet()) {
                    if (!foundMaps.contains(module)) {
                        logger.debug("Build menu from {}", module);
                        buildResource(context, site, flag, module, resultMap, "[1]");
                    }
                }
            }        
        } else {
            // With no stored menus, every menu from the parent query is re-keyed with "[1]", so
            // update treats it as not yet stored.
            Map<String, String[]> moduleMenuMap = super.query(context, site, type, flag);
            if (!CollectionUtils.isEmpty(moduleMenuMap)) {
                for (String menuName : moduleMenuMap.keySet()) {
                    resultMap.put("[1]" + menuName, moduleMenuMap.get(menuName));
                }
            }
        }

        return resultMap;
    }

    @Override
    protected String[] update(ServletContext context, String menuUuid, String site, String module, String menuName, String menuTemplate) {
        // The marker means the real template still has to be resolved. It comes from the database
        // for "[0]" ids and from the parent's resource handling otherwise.
        if ("INETCLOUD-REQUESTED".equals(menuTemplate) && StringUtils.hasLength(menuUuid)) {
            TWPDataModel info = null;
            if (menuUuid.startsWith("[0]")) {
                // Load from database
                info = menuBO.load(site, menuUuid.substring(3));
                if (info != null) {
                    menuTemplate = info.getTemplate();
                }
            } else {
                if (StringUtils.hasLength(menuTemplate)) {
                // Add from file and return uuid and template
                    String[] updates = super.update(context, menuUuid, site, module, menuName, menuTemplate);
                    // Index 1 of the parent's result is taken as the template.
                    if (updates != null && updates.length > 1) {
                        menuTemplate = updates[1];
                        // Always create new menu
                        menuUuid = StringUtils.EMPTY_STRING;
                    }
                }
            }
            // If no template replaced the marker, it becomes empty so the marker itself is never
            // stored.
            if ("INETCLOUD-REQUESTED".equals(menuTemplate)) {
                menuTemplate = StringUtils.EMPTY_STRING;
            }
        }

        // "[0]" ids are returned with the prefix stripped, without writing anything.
        if (StringUtils.hasLength(menuUuid) && menuUuid.startsWith("[0]")) {
            // It is a default template
            return new String[] { menuUuid.substring(3), menuTemplate };
        } else if (!StringUtils.hasLength(menuUuid) || menuUuid.startsWith("[1]")) {
            TWPDataModel info = new TWPDataModel();
            info.setSite(site);
            info.setModule(module);
            info.setName(menuName);
            info.setTemplate(menuTemplate);
            info = menuBO.addLoad(info);
            if (info != null) {
                menuUuid = info.getUuid();
                menuTemplate = info.getTemplate();
            }
        } else {
            // Any other id is treated as a stored uuid, and its template is overwritten only when
            // the new one is non-empty.
            if (StringUtils.hasLength(menuTemplate)) {
                menuBO.update(site, menuUuid, menuTemplate);
            }
        }
        return new String[] { menuUuid, menuTemplate };
    }

    @Override
    protected void remove(String site, String menuUuid, String module, String menuName) {
        // The database copy is removed only if it loads, but the parent remove runs in every case.
        if (load(site, menuUuid) != null) {
            menuBO.remove(site, menuUuid);
        }
        super.remove(site, menuUuid, module, menuName);
    }
}
