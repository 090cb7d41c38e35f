/*
 * Lists every site held in the site cache except those whose prefix is "xsite". Sites appear in
 * the cache's key order, and the result is wrapped as a list data service.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * To return site list. <p/>
 * 
 */
@Named("sitelist")
@XPortalDataService(description = "Site service")
public class SiteDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        List<SiteDTO> siteList = new ArrayList<SiteDTO>();
        // Walks each cache key and fetches its site object by that key.
        for (String organId : SiteManager.INSTANCE.cache().getKeys()) {
            SiteDTO site = SiteManager.INSTANCE.cache().getItem(organId);
            // Putting the constant first means a site with a null prefix is kept instead of
            // raising an exception.
            if (!"xsite".equals(site.getPrefix())) {
                siteList.add(site);
            }
        }
        return new ListWebDataservice<SiteDTO>(siteList);
    }

}
