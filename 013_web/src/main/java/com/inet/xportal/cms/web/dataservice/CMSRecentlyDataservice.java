/*
 * Returns the most recent items for the request's categories in the current firm's CMS as a JSON
 * list. A cache entry keyed by a recently prefix plus the inherited category cache id is used when
 * present. Otherwise the item business object is queried from offset 0 for the configured recently
 * count, and a non-empty result is cached as JSON text.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named(value = "cmsrecently")
@XPortalDataService(description = "CMS recently service")
@XPortalPageRequest(uri = "cms/recently/list", inherit = true, result = "json-xstream")
public class CMSRecentlyDataservice extends CMSBaseAbstraction {

    @Inject
    private CMSItemBO itemBO;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {
        List<String> cates = categories(firm, action, parameter);
        String cacheKey = "CMS-CACHE-RECENTLY-" + cateCacheID(firm, getGroup(parameter), getCategory(parameter), action, parameter);
        String data = getCache(cacheKey);
        // Stays null when the cache misses and the query finds nothing; the return line turns that
        // into an empty list.
        List<CMSItemModel> items = null;
        if (StringUtils.hasLength(data)) {
            items = JSONUtils.transfer(data, CMSItemModel.class);
        } else {
            SearchDTO result = itemBO.queryByCategory(action.getSiteID(), getCMSPrefix(firm), getLanguage(action, parameter),
                    cates,0, itemBO.getConfigure().getRecently());
            if (result == null) {
                result = new SearchDTO();
            } else {
                // Empty results are not cached, so they bring a fresh query on the next request.
                if (result.getTotal()>0) {
                    items = result.getItems();
                    setCache(cacheKey, JSONUtils.toString(result.getItems()));
                }
            }
        }
        return new ListWebDataservice(items == null ? new ArrayList(): items);
    }
}
