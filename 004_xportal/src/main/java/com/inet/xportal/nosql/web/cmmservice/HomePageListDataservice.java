/*
 * Serves the "system/userprofile/homepage" request to "$community" users with a list result. The
 * list is built by scanning every page in PageManager's cache and keeping those whose forward
 * service is "UserHomeIndexForward".
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

@Named("userprofilehomepage")
@XPortalDataService(roles = "$community", description = "Homepage service")
@XPortalPageRequest(uri = "system/userprofile/homepage", inherit = true, result = "json-xstream")
public class HomePageListDataservice extends DataServiceMarker {

    /**
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(AbstractBaseAction, Map)
     */
    @Override
    protected WebDataService service(final AbstractBaseAction action,
            final Map<String, Object> mapper) throws WebOSBOException {
        List<PageDTO> dtos = new ArrayList<PageDTO>();
        // When the page cache is empty the loop is skipped and an empty list is returned.
        if (PageManager.INSTANCE.cache().cacheSize() > 0) {
            // The double cast turns the raw key set into Set<String> without checking, and each
            // key is then used to fetch its page.
            for (String hashkey : (Set<String>) (Set) PageManager.INSTANCE.cache().getKeys()) {
                PageDTO page = PageManager.INSTANCE.cache().getItem(hashkey);
                // The literal comes first in equals, so a page with a null forward service is
                // skipped instead of throwing.
                if ("UserHomeIndexForward".equals(page.getForwardService())) {
                    dtos.add(page);
                }
            }
        }
        return new ListWebDataservice(dtos);
    }
}
