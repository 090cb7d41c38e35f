/*
 * Updates an administrative firm for admin users from the bound model, always under the current
 * action's site, and answers with the firm's uuid.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("admtfirmupdate")
@XPortalDataService(roles = "admin", description = "Administrative Firm Update service")
@XPortalPageRequest(uri = "administrative/firm/update", dispatch = true, model = "com.inet.xportal.service.web.model.AdministrativeFirmModel")
public class AdministrativeFirmUpdateDataservice extends DataServiceMarker
{
    @Inject
    private AdministrativeFirmBO admtFirmBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        AdministrativeFirmModel model = (AdministrativeFirmModel) action.getModel();
        model.setSite(action.getSiteID());
        // No uuid check is made here, so the model's uuid is handed straight to update even when
        // it is empty. The create service is the one that branches between add and update.
        admtFirmBO.update(model.getUuid(), model);
        // The response echoes the model's uuid without confirming that any record changed.
        return new ObjectWebDataservice(new IdentityDTO(model.getUuid()));
    }
    
}
