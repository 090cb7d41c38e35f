/*
 * Creates a service category for admin users inside a transaction and answers with the saved
 * model, including its new uuid. The site defaults to the current action's site only when the
 * model has none. Failing to get a usable model or a uuid ends in a WebOSBOException.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.service.web.bo.ServiceCategoryBO;
import com.inet.xportal.service.web.model.ServiceCategoryModel;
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

@Named("categorycreate")
@XPortalDataService(roles = "admin", description = "Category create service")
@XPortalPageRequest(uri = "system/category/create", transaction = true, dispatch = true, model = "com.inet.xportal.service.web.model.ServiceCategoryModel")
public class CategoryCreateDataservice extends DataServiceMarker
{
    
    @Inject
    private ServiceCategoryBO categoryBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        
        Object model = action.getModel();
        // A bound model of any other type, or a null model, falls through to the exception at the
        // end.
        if (model instanceof ServiceCategoryModel)
        {
            ServiceCategoryModel entity = (ServiceCategoryModel) model;
            // Unlike the firm services, this keeps a site supplied in the request and fills it
            // only when it is empty.
            if (!StringUtils.hasLength(entity.getSite()))
            {
                entity.setSite(action.getSiteID());
            }
            String uuid = categoryBO.add(entity);
            // An empty or null uuid from add is treated as a failed creation and leads to the
            // exception below.
            if (StringUtils.hasLength(uuid))
            {
                entity.setUuid(uuid);
                return new ObjectWebDataservice(entity);
            }
        }
        throw new WebOSBOException("Could not create this category.");
    }
    
}
