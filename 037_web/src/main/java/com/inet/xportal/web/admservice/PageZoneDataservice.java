/*
 * Lists the zone pages of the current site from the page cache, returning the base form of each
 * page. The optional service parameter narrows the list.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.PageManager;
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
 * Return a zone page list which can edit only by administrators.
 *
 */
@Named("pagezonelist")
@XPortalDataService(roles = "$firm_admin", description = "Page Zone service")
@XPortalPageRequest(uri = "system/page/zone", result = "json-xstream")
public class PageZoneDataservice extends DataServiceMarker {

    private static final Logger LOG = LoggerFactory.getLogger(PageZoneDataservice.class);

    public PageZoneDataservice() {
        super();
    }

    @Override
    protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> requestParamsMap)
            throws WebOSBOException {
        // Left untyped so that the base page DTOs can be added.
        List zs = new ArrayList<>();
        String service = XParamUtils.getString("service", requestParamsMap);
        LOG.debug("service parameter {}.", service);
        // Every cached page is visited, so the cost grows with the size of the whole page cache,
        // not just this site's pages.
        for (String uuid : PageManager.INSTANCE.cache(false).getKeys()) {
            PageDTO dto = PageManager.INSTANCE.cache(false).getItem(uuid);
            // type 2 marks a zone page
            if (baseAction.getSiteID().equals(dto.getSite()) && dto.getType() == 2) {
                // With a service given, a page is kept only if its service type matches ignoring
                // case; for example "News" matches "news". Without one, every zone page of the
                // site is kept.
                if (StringUtils.hasLength(service)) {// NOSONAR
                    if (service.equalsIgnoreCase(dto.getServiceType())) {// NOSONAR
                        zs.add(dto.basePageDTO());
                    }
                } else {
                    zs.add(dto.basePageDTO());
                }
            }
        }
        return new ListWebDataservice<>(zs);
    }
}
