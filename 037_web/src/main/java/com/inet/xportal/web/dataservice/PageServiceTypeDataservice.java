/*
 * Serves the page cache grouped by service type for firm users. With a "service" request parameter
 * it returns the base DTO of every cached page whose service type equals that value. Without the
 * parameter it returns the distinct, non-empty service types found across the cache. Both branches
 * walk PageManager's shared cache key by key and fetch each PageDTO, so the result reflects
 * whatever the cache holds at call time, in its key order.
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
 * PageServiceType List data service
 * 
 */
@Named("pageservicetype")
@XPortalDataService(roles = "$firm_user", description = "Page service")
@XPortalPageRequest(uri = "system/page/service", result = "json-xstream")
public class PageServiceTypeDataservice extends DataServiceMarker {

    private static final Logger LOG = LoggerFactory.getLogger(PageServiceTypeDataservice.class);

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String service = XParamUtils.getString("service", params);
        LOG.debug("service parameter {}.", service);
        List<String> services;
        // hasLength treats null and "" alike, so a missing or empty parameter selects the listing
        // of service types.
        if (StringUtils.hasLength(service)) {
            // 返回所有page of this service
            List<BasePageDTO> pages = new ArrayList<>();
            for (String pageKey : PageManager.INSTANCE.cache().getKeys()) {
                PageDTO page = PageManager.INSTANCE.cache().getItem(pageKey);
                // The match is case-sensitive and does not look at the caller's site: "news"
                // selects pages of type "news" from every site, but not pages of type "News".
                if (service.equals(page.getServiceType()))
                    pages.add(page.basePageDTO());
            }
            return new ListWebDataservice<BasePageDTO>(pages);
        } else {
            services = new ArrayList<>();
            // 返回所有的service type
            for (String pageKey : PageManager.INSTANCE.cache().getKeys()) {
                PageDTO page = PageManager.INSTANCE.cache().getItem(pageKey);
                // Pages with a null or empty service type are skipped. The contains check drops
                // duplicates and keeps first-seen order, but it scans the list once per page.
                if (StringUtils.hasLength(page.getServiceType()) && !services.contains(page.getServiceType()))
                    services.add(page.getServiceType());
            }
            return new ListWebDataservice<String>(services);
        }
    }

}
