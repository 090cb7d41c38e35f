/*
 * Deletes an administrative firm for admin users inside a transaction, taking its id from the
 * bound UUIDModel. The emptiness check uses Shiro's StringUtils, and the current site is passed to
 * remove along with the id.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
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

@Named("admtfirmdelete")
@XPortalDataService(roles = "admin", description = "Administrative Firm service")
@XPortalPageRequest(uri = "administrative/firm/delete", dispatch = true, transaction = true, model = "com.inet.xportal.web.model.UUIDModel")
public class AdministrativeFirmDeleteDataservice extends DataServiceMarker
{
    @Inject
    private AdministrativeFirmBO admtFirmBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        UUIDModel model = (UUIDModel) action.getModel();
        // With a null or empty id nothing is removed, yet the response still echoes that id. A
        // no-op therefore looks the same as a deletion to the caller.
        if (StringUtils.hasLength(model.getId()))
        {
            admtFirmBO.remove(model.getId(), action.getSiteID());
        }
        return new ObjectWebDataservice(new IdentityDTO(model.getId()));
    }
    
}
