/*
 * Lists pages for the current site. The page handler's query gets the site and all request
 * parameters first. A non-null result from it is returned as a single object. Otherwise pages are
 * read from the PageManager cache and filtered by site, plus the "module" parameter when it is
 * non-empty, and each match is returned as its BasePageDTO view. The response is therefore either
 * a handler-defined object or a list, depending on which source answered.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.data.BasePageDTO;
import com.inet.xportal.web.data.PageDTO;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("pagelist")
@XPortalDataService(roles = "$firm_admin", description = "Page service")
@XPortalPageRequest(uri = "system/page/list", result = "json-xstream")
public class PageDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(PageDataservice.class);

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // Null or empty when the request has no module parameter; this selects the site-only
        // filter below.
        String module = XParamUtils.getString("module", params);

        logger.debug("Page query with {} module", module);

        // May be load from the database
        Object obj = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler().query(action.getSiteID(), params);
        // The handler's result is logged before the null check.
        logger.debug("Data of query : {} ", obj);
        // Any non-null result, even an empty collection, stops the cache fallback.
        if (obj != null) {
            return new ObjectWebDataservice<Object>(obj);
        }

        // Read the cached
        logger.debug("Get from cache ....");
        // An empty module lists every cached page of the site instead of none.
        if (StringUtils.hasLength(module)) {

            return new ListWebDataservice<BasePageDTO>(page(action.getSiteID(), module));
        } else {
            return new ListWebDataservice<BasePageDTO>(page(action.getSiteID()));
        }

    }

    /**
     * Returns an empty list when the page cache is empty or no page matches. The site must be
     * non-null because it is the receiver of equals.
     */
    private List<BasePageDTO> page(String site) {

        // Skips iteration when the cache reports no entries.
        if (PageManager.INSTANCE.cache().cacheSize() <= 0) {
            return new ArrayList<BasePageDTO>();
        }
        List<BasePageDTO> list = new ArrayList<BasePageDTO>();
        PageDTO dto;
        // Scans every cached page, so cost grows with the cache size across all sites.
        for (String key : PageManager.INSTANCE.cache().getKeys()) {
            dto = PageManager.INSTANCE.cache().getItem(key);
            // Pages whose site is null never match because site is the receiver of equals.
            if (site.equals(dto.getSite())) {
                // Only the reduced BasePageDTO view is returned, not the full PageDTO.
                list.add(dto.basePageDTO());
            }
        }

        return list;
    }

    /**
     * Same empty-list rule as page(String). Both site and module must match exactly and must
     * be non-null.
     */
    private List<BasePageDTO> page(String site, String module) {
        // Same early exit as the site-only variant.
        if (PageManager.INSTANCE.cache().cacheSize() <= 0) {
            return new ArrayList<BasePageDTO>();
        }

        List<BasePageDTO> list = new ArrayList<BasePageDTO>();
        PageDTO dto;
        // Full scan, as in page(String).
        for (String key : PageManager.INSTANCE.cache().getKeys()) {
            dto = PageManager.INSTANCE.cache().getItem(key);
            // For site "s1" and module "crm", only pages with exactly that site and that module
            // are kept.
            if (site.equals(dto.getSite()) && module.equals(dto.getModule())) {
                list.add(dto.basePageDTO());
            }
        }

        return list;
    }
}
