/*
 * Lists the service categories of the current site for admin users and returns the SearchDTO as
 * JSON.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.service.web.bo.ServiceCategoryBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("categorylist")
@XPortalDataService(roles = "admin", description = "Category list service")
@XPortalPageRequest(uri = "system/category/list", dispatch = true, result = "json-xstream")
public class CategoryListDataservice extends DataServiceMarker
{
    @Inject
    private ServiceCategoryBO categoryBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        SearchDTO searchdto = categoryBO.queryBySite(action.getSiteID());
        // When the BO gives no result, the method returns null. The request then gets no
        // WebDataService rather than an empty list.
        if (searchdto != null)
        {
            return new ObjectWebDataservice(searchdto);
        }
        return null;
    }
    
}
