/*
 * Answers which of a comma-separated list of pages the calling user may access. The result is a
 * JSON map from each accessible page to the action's application value. The service method splits
 * the "pages" parameter and skips pages already in the result. It asks PageAccessTag.pageAccess
 * about each remaining page, passing the web context from the shared cache and the action's firm
 * and site prefixes.
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.security.tag.PageAccessTag;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Scenario: Component level authority when load list of component. <br>
 * 
 * Use: <br>
 * &lt;xp:when authority="/system/pageauth/verify"/&gt; <br>
 * 
 */
@Named("pageauthverify")
@XPortalDataService(roles = "$firm_user", description = "Page Authority Verify")
@XPortalPageRequest(uri = "system/pageauth/verify", inherit = true, expose = 2, result = "json-xstream")
public class PageAuthorityVerifyDataservice extends DataServiceMarker {

    @SuppressWarnings("rawtypes")
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String pages = XParamUtils.getString("pages", params);
        // Stays empty when "pages" is missing or empty, so the response is then an empty map
        // rather than an error.
        Map rs = new HashMap();
        if (StringUtils.hasLength(pages)) {
            // The split does not trim, so a page written as " b" with a leading space is looked up
            // with that space.
            String[] pageArray = pages.split(",");
            for (String page : pageArray) {
                // Only granted pages are in the map, so a repeated denied page is checked again.
                // For "a,b,a" with "a" granted, "a" is checked once and "b" once.
                if (rs.containsKey(page)) {
                    continue;
                }
                if (PageAccessTag.pageAccess(page, WebContext.INSTANCE.cache().getWebContext(), action.getFirmPrefix(),
                        action.getSitePrefix())) {
                    rs.put(page, action.getApplication());
                }
            }
        } // end if
        return new ObjectWebDataservice(rs);
    }

}
