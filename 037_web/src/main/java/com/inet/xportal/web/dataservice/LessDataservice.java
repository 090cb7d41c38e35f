/*
 * Lists the cached less items of the requesting site for the "system/less/list" request, which
 * only the "$firm_admin" role may call. The optional "module" request parameter chooses between
 * two private scans over the shared LessManager cache. One scan filters by site alone, the other
 * by site and module together. Both walk every cache key and copy the matching items into a new
 * list, which is wrapped as a list result.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.LessManager;
import com.inet.xportal.web.data.LessItemDTO;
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

@Named("lesslist")
@XPortalDataService(roles = "$firm_admin", description = "Less service")
@XPortalPageRequest(uri = "system/less/list", result = "json-xstream")
public class LessDataservice extends DataServiceMarker
{

    /**
     * less items of the current site, optionally filtered by module
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> model)
                    throws WebOSBOException
    {
        // A missing or empty module parameter falls through to the site-only listing; for example,
        // module "" lists every less item of the site.
        String module = XParamUtils.getString("module", model);
        if (StringUtils.hasLength(module))
        {
            return new ListWebDataservice<>(less(action.getSiteID(), module));
        }
        else
        {
            return new ListWebDataservice<>(less(action.getSiteID()));
        }
    }

    /**
     * When the cache holds no entries, this returns null instead of an empty list, and that null
     * is what gets wrapped into the result. Otherwise each item whose site equals the given site
     * is kept, in key iteration order.
     */
    private List<LessItemDTO> less(String site)
    {
        if (LessManager.INSTANCE.cache().cacheSize() <= 0)
        {
            return null;
        }
        List<LessItemDTO> list = new ArrayList<>();
        for (String key : LessManager.INSTANCE.cache().getKeys())
        {
            LessItemDTO item = LessManager.INSTANCE.cache().getItem(key);
            if (item.getSite().equals(site))
            {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Same scan as the site-only variant, but an item must match both site and module exactly; an
     * empty cache again yields null.
     */
    private List<LessItemDTO> less(String site, String module)
    {
        if (LessManager.INSTANCE.cache().cacheSize() <= 0)
        {
            return null;
        }
        List<LessItemDTO> list = new ArrayList<>();
        for (String key : LessManager.INSTANCE.cache().getKeys())
        {
            LessItemDTO item = LessManager.INSTANCE.cache().getItem(key);
            if (item.getSite().equals(site) && item.getModule().equals(module))
            {
                list.add(item);
            }
        }
        return list;
    }
}
