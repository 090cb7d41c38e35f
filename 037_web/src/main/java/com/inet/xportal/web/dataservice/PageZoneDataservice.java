/*
 * Lists the zone pages of the caller's site for administrators, optionally narrowed by service
 * type. Each call scans every key of PageManager's shared page cache. It keeps pages whose site
 * equals the action's site id and whose type is 2, and returns their base DTOs in cache key order.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.data.BasePageDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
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
 * Page show data service
 * 
 */
@Named("pagezonelist")
@XPortalDataService(roles = "$firm_admin", description = "Page Zone service")
@XPortalPageRequest(uri = "system/page/zone", result = "json-xstream")
public class PageZoneDataservice extends DataServiceMarker {

    private static final Logger LOG = LoggerFactory.getLogger(PageZoneDataservice.class);

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        List<BasePageDTO> pages = new ArrayList<>();
        String service = XParamUtils.getString("service", params);
        LOG.debug("service parameter {}.", service);

        // The whole cache is scanned on every call, so the cost grows with the pages of all sites,
        // not just the caller's.
        for (String uuid : PageManager.INSTANCE.cache().getKeys()) {
            PageDTO page = PageManager.INSTANCE.cache().getItem(uuid);
            // type 2 marks a zone page
            if (action.getSiteID().equals(page.getSite()) && page.getType() == 2) {
                // A null or empty parameter means no service-type filter, so every zone page of
                // the site is returned.
                if (StringUtils.hasLength(service)) {// 过滤此种servicetype 的page
                    // Unlike PageServiceTypeDataservice, this match ignores case: "News" selects
                    // pages of type "news". A page with a null service type never matches, because
                    // equalsIgnoreCase(null) returns false.
                    if (service.equalsIgnoreCase(page.getServiceType())) {
                        pages.add(page.basePageDTO());
                    }
                } else {
                    pages.add(page.basePageDTO());
                }
            }
        }
        return new ListWebDataservice<BasePageDTO>(pages);
    }
}
