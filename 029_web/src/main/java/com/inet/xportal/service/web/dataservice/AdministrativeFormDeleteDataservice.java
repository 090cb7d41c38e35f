/*
 * Deletes an administrative form for admin users inside a transaction, taking its id from the
 * bound UUIDModel and answering with that id.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.xportal.service.web.bo.AdministrativeFormBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("admtformdelete")
@XPortalDataService(roles = "admin", description = "Administrative Form service")
@XPortalPageRequest(uri = "administrative/form/delete", dispatch = true, transaction = true, model = "com.inet.xportal.web.model.UUIDModel")
public class AdministrativeFormDeleteDataservice extends DataServiceMarker
{
    
    @Inject
    private AdministrativeFormBO admtFormBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        UUIDModel model = (UUIDModel) action.getModel();
        // This uses Shiro's StringUtils.hasLength. An empty or null id skips removeForm but is
        // still echoed back, so the caller cannot tell a no-op from a deletion.
        if (StringUtils.hasLength(model.getId()))
        {
            admtFormBO.removeForm(model.getId());
        }
        return new ObjectWebDataservice(new IdentityDTO(model.getId()));
    }
    
}
