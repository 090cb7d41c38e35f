/*
 * Lists the pages of the current site. service first hands the whole parameter map to the page
 * handler's query and returns any non-null result as it is. Otherwise it scans the page cache and
 * keeps entries of the current site, and also of the given module when a "module" parameter is
 * present. Each match is returned in its base form through basePageDTO.
 */
package com.inet.xportal.web.admservice;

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

/**
 * class PageDataservice
 */
@Named("pagelist")
@XPortalDataService(roles = "$firm_admin", description = "Page service")
@XPortalPageRequest(uri = "system/page/list", result = "json-xstream")
public class PageDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(PageDataservice.class);

    /*
     * (non-Javadoc)
     * @see
     * com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action,
      Map<String, Object> parameters) throws WebOSBOException {
        // The module parameter only picks the filter for the cache fallback; the handler query
        // receives the full parameter map.
        String module = XParamUtils.getString("module", parameters);
        logger.debug("Page query with {} module", module);
        Object object =
          ConfigureLoader.INSTANCE.ini().getSiteHandler()
            .getPageHandler().query(action.getSiteID(), parameters);
        logger.debug("Data of query : {} ", object);
        // Any non-null query result wins, even an empty one, so the cache is read only when the
        // handler returns null.
        if(object != null) {
            return new ObjectWebDataservice<Object>(object);
        }
        logger.debug("Get from cache ....");
        return StringUtils.hasLength(module) ?
                new ListWebDataservice<BasePageDTO>(page(action.getSiteID(), module)) : new ListWebDataservice<BasePageDTO>(page(action.getSiteID()));
    }

    /**
     * Walks every key of cache(false) and keeps entries whose site equals the given site, each
     * converted with basePageDTO.
     */
    private List<BasePageDTO> page(String site){
        List<BasePageDTO> result = new ArrayList<BasePageDTO>();
        for (String key : PageManager.INSTANCE.cache(false).getKeys()) {
            PageDTO page = PageManager.INSTANCE.cache(false).getItem(key);
            // equals is called on the given site, so that argument must be non-null; a cached page
            // with no site simply does not match.
            if(site.equals(page.getSite())) {
                result.add(page.basePageDTO());
            }
        }
        return result;
    }

    private List<BasePageDTO> page(String site, String module){
        // An empty cache yields an empty list here, as in the site-only overload.
        if(PageManager.INSTANCE.cache(false).cacheSize() <=0 ){
            return new ArrayList<BasePageDTO>();
        }
        List<BasePageDTO> result = new ArrayList<BasePageDTO>();
        for (String key : PageManager.INSTANCE.cache(false).getKeys()) {
            PageDTO page = PageManager.INSTANCE.cache(false).getItem(key);
            // Both site and module must match exactly; String.equals makes the module match
            // case-sensitive.
            if(site.equals(page.getSite()) && module.equals(page.getModule())) {
                result.add(page.basePageDTO());
            }
        }
        return result;
    }
}
