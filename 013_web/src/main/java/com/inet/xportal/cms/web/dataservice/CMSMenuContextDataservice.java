/*
 * Lists menus filtered by category, group and type, with a cache keyed by CMS prefix, language, a
 * "group/category/type" string and the path flag. On a cache hit the cached JSON is parsed into
 * menus; on a miss the query runs. On a miss, paths are filled in for each menu when "path" is
 * true, and a non-empty result is cached. loadMenu returns null, so no menu id is needed, and
 * cmsMode returns 2.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.MenuContextBO;
import com.inet.xportal.cms.web.model.MenuContext;
import com.inet.xportal.cms.web.util.SiteMenuUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cmsmenucontextlist")
@XPortalDataService(description = "CMS Menu service")
@XPortalPageRequest(uri = "cms/menucontext/list", inherit = true, result = "json-xstream")
public class CMSMenuContextDataservice extends CMSMenuContexAbstraction {

    @Override
    protected int cmsMode(AbstractBaseAction action, Map<String, Object> params) {
        return 2;
    }

    @Override
    protected MenuContext loadMenu(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        return null;
    }

    @Override
    protected WebDataService biz(CMSFirm firm, MenuContext menu, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String cms = getCMSPrefix(firm);
        String language = getLanguage(action, params);
        String category = XParamUtils.getString("category", params, "");
        String group = XParamUtils.getString("group", params, "");
        String type = XParamUtils.getString("type", params, "");
        boolean path = XParamUtils.getBoolean("path", params, false);
        // The filters are joined with slashes, so group "top", no category and type "link" give
        // "top//link". The path flag is part of the key, so lists with and without paths are
        // cached apart.
        String id = MenuContextBO.menuCacheID(cms, language, group + "/" + category + "/" + type, path);

        List<MenuContext> menus = new ArrayList<>();
        String jsonStr = getCache(id);
        if (StringUtils.hasLength(jsonStr)) {
            try {
                // A cached value that fails to parse gives an empty list for this request, and the
                // query is not run instead.
                menus = JSONUtils.transfer(jsonStr, MenuContext.class);
            } catch (Throwable ex) {
                menus = new ArrayList<>();
            }
        } else {
            SearchDTO result = menuBO.query(action.getSiteID(), cms, language, type, category, group);
            if (result == null) {
                result = new SearchDTO();
            } else if (result.getTotal() > 0) {
                // Paths are added before caching, so the cached JSON already holds them and later
                // cache hits skip menuPath.
                if (path) {
                    for (MenuContext m : (List<MenuContext>) result.getItems()) {
                        SiteMenuUtil.menuPath(firm, m);
                    }
                }

                setCache(id, JSONUtils.toString(result.getItems()));
            }

            menus = (List<MenuContext>) result.getItems();

        }

        // The total is the number of menus returned; for example, 4 cached menus give total 4.
        SearchDTO menuList = new SearchDTO(menus, menus.size());
        return new ObjectWebDataservice(menuList);
    }

}
