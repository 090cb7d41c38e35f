/*
 * Saves an administrative firm for admin users from the bound request model, acting as
 * create-or-update. A model that carries a uuid updates that firm, and one without a uuid creates
 * a new firm. Before saving, the site is always overwritten with the current action's site, which
 * replaces any site sent by the client. Both branches answer with the firm's identity.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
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

@Named("admtfirmcreate")
@XPortalDataService(roles = "admin", description = "Administrative Firm service")
@XPortalPageRequest(uri = "administrative/firm/create", dispatch = true, model = "com.inet.xportal.service.web.model.AdministrativeFirmModel")
public class AdministrativeFirmCreateDataservice extends DataServiceMarker
{
    @Inject
    private AdministrativeFirmBO admtFirmBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        AdministrativeFirmModel model = (AdministrativeFirmModel) action.getModel();
        model.setSite(action.getSiteID());
        if (StringUtils.hasLength(model.getUuid()))
        {
            admtFirmBO.update(model.getUuid(), model);
            return new ObjectWebDataservice(new IdentityDTO(model.getUuid()));
        }
        else
        {
            // The identity returned here is the uuid that add produced.
            return new ObjectWebDataservice(new IdentityDTO(admtFirmBO.add(model)));
        }
    }
}
