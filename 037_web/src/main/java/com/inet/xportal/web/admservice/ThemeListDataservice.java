/*
 * Returns the themes of the current site. The theme deploy handler's query result takes priority.
 * When the handler answers null, the list is built from the CSS cache, filtered by site and, if a
 * module parameter is given, by module as well. Either list is null when the CSS cache is empty.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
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
 * Return a CSS (theme) list.
 *
 */
@Named("themelist")
@XPortalDataService(roles = "$firm_admin", description = "Themes service")
@XPortalPageRequest(uri = "system/theme/list", result = "json-xstream")
public class ThemeListDataservice extends DataServiceMarker {

    public ThemeListDataservice() {
        super();
    }

    @Override
    protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> requestParamsMap)
            throws WebOSBOException {
        DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler();
        // Any non-null answer from the handler is returned as a single object and skips the cache
        // scan entirely.
        Object data = dh.query(baseAction.getSiteID(), requestParamsMap);
        if (data != null) {
            return new ObjectWebDataservice<Object>(data);
        }
        // An empty or missing module parameter selects the site-only filter.
        String module = XParamUtils.getString("module", requestParamsMap);
        if (StringUtils.hasLength(module)) {// NOSONAR
            return new ListWebDataservice<CSSItemDTO>(css(baseAction.getSiteID(), module));
        } else {
            return new ListWebDataservice<CSSItemDTO>(css(baseAction.getSiteID()));
        }
    }

    /**
     * return a CSS item list.
     * 
     * @param site String
     * @return CSSItems
     */
    private List<CSSItemDTO> css(String site) {
        // An empty cache yields null, not an empty list.
        if (CSSManager.INSTANCE.cache(false).cacheSize() <= 0) {
            return null;
        }
        List<CSSItemDTO> items = new ArrayList<CSSItemDTO>();
        for (String key : CSSManager.INSTANCE.cache(false).getKeys()) {
            CSSItemDTO css = CSSManager.INSTANCE.cache(false).getItem(key);
            // The comparison is called on the cached item's site, so the site argument itself may
            // be null without failing here.
            if (css.getSite().equals(site)) {// NOSONAR
                items.add(css);
            }
        }
        return items;
    }

    /**
     * return a CSS item list.
     * 
     * @param site String
     * @param module String
     * @return CSSItems
     */
    private List<CSSItemDTO> css(String site, String module) {
        // Same null result for an empty cache as the site-only variant.
        if (CSSManager.INSTANCE.cache(false).cacheSize() <= 0) {
            return null;
        }
        List<CSSItemDTO> items = new ArrayList<CSSItemDTO>();
        for (String key : CSSManager.INSTANCE.cache(false).getKeys()) {
            CSSItemDTO css = CSSManager.INSTANCE.cache(false).getItem(key);
            // The module is compared first, so an item whose module is null is simply skipped.
            // Both module and site must match exactly, including case.
            if (module.equals(css.getModule()) && css.getSite().equals(site)) {// NOSONAR
                items.add(css);
            }
        }
        return items;
    }
}
