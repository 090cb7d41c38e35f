/*
 * Answers a page-link list request for the caller's site. The "mode" parameter picks between the
 * web-mode and mobile-mode queries of the injected page-link business object, and the chosen list
 * is wrapped for JSON output.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.PageLinkBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Get page link list.
 * <ul>
 * <li>key: mode</li>
 * <li>value: web for web mode, anything else for mobile mode</li>
 * <li>type: string</li>
 * </ul>
 * 
 */
@Named("pagelinklist")
@XPortalDataService(description = "Pagelink service")
@XPortalPageRequest(uri = "system/pagelink/list", inherit = true, result = "json-xstream")
public class PageLinkDataservice extends DataServiceMarker {

    /**
     * The container injects this business object, which runs both page-link queries. The class
     * must therefore be created by the injector, not with new.
     */
    @Inject
    private PageLinkBO pagelnkBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> paramap) throws WebOSBOException {
        // The comparison ignores case, so "WEB" or "Web" also select web mode. A missing or any
        // other value falls to the mobile branch. Calling equalsIgnoreCase on the literal means a
        // null mode yields false instead of throwing.
        if ("web".equalsIgnoreCase(XParamUtils.getString("mode", paramap))) {
            return new ObjectWebDataservice(pagelnkBO.queryWebMode(action.getSiteID()));
        }
        else {
            return new ObjectWebDataservice(pagelnkBO.queryMobileMode(action.getSiteID()));
        }
    }

}
