/*
 * Lists the themes of the caller's site. The site's theme DeployHandler gets the first chance to
 * answer, receiving the site id and the raw request parameters. Any non-null answer is returned as
 * it is. Otherwise the CSSManager cache is filtered by site and, when a "module" parameter is
 * present, by module as well.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Theme List data service
 *
 */
@Named("themelist")
@XPortalDataService(roles = "$firm_admin", description = "Themes service")
@XPortalPageRequest(uri = "system/theme/list", result = "json-xstream")
public class ThemeListDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // 首先交给theme handler查询
        Object response = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler().query(action.getSiteID(), params);
        // Any non-null response, including an empty collection, short-circuits the cache lookup
        // below.
        if (response != null) {
            return new ObjectWebDataservice<Object>(response);
        }
        // 在CSS缓存中查找
        String module = XParamUtils.getString("module", params);
        // A null or empty module selects the site-only overload.
        if (StringUtils.hasLength(module)) {
            return new ListWebDataservice<CSSItemDTO>(css(action.getSiteID(), module));
        } else {
            return new ListWebDataservice<CSSItemDTO>(css(action.getSiteID()));
        }
    }

    /**
     * @param site
     *            site uuid
     * @return CSS list
     */
    private List<CSSItemDTO> css(String site) {
        List<CSSItemDTO> cssList = null;
        int size = CSSManager.INSTANCE.cache().cacheSize();
        // An empty cache returns null, which service() still wraps in a ListWebDataservice.
        if (size <= 0)
            return null;
        cssList = new ArrayList<>();
        for (String key : CSSManager.INSTANCE.cache().getKeys()) {
            CSSItemDTO cssItem = CSSManager.INSTANCE.cache().getItem(key);
            // The comparison calls equals on each cached item's site, so only items of exactly
            // this site id are kept.
            if (cssItem.getSite().equals(site)) {
                cssList.add(cssItem);
            }
        }
        return cssList;
    }

    /**
     * @param site
     *            site uuid
     * @param module
     *            module
     * @return CSS list of module
     */
    private List<CSSItemDTO> css(String site, String module) {
        List<CSSItemDTO> cssList = null;
        int size = CSSManager.INSTANCE.cache().cacheSize();
        // Same empty-cache rule as the site-only overload: no cached items gives null, not an
        // empty list.
        if (size <= 0)
            return null;
        cssList = new ArrayList<>();
        for (String key : CSSManager.INSTANCE.cache().getKeys()) {
            CSSItemDTO cssItem = CSSManager.INSTANCE.cache().getItem(key);
            // service() calls this only with a non-empty module. An item with a null module does
            // not match; for example, module "blog" keeps only this site's items whose module is
            // exactly "blog".
            if (module.equals(cssItem.getModule()) && cssItem.getSite().equals(site)) {
                cssList.add(cssItem);
            }
        }
        return cssList;
    }
}
