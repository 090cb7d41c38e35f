/*
 * Handles an admin-only request, run in a transaction, that removes one attachment from an
 * administrative form and answers with an identity as JSON.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.service.web.bo.AdministrativeFormBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("admtdelattach")
@XPortalDataService(roles = "admin", description = "Administrative Form delete attachment Information creative")
@XPortalPageRequest(uri = "administrative/form/delattach", dispatch = true, transaction = true, result = "json-xstream")
public class AdministrativeDeleteAttachmentDataservice extends DataServiceMarker
{
    
    @Inject
    private AdministrativeFormBO formBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        String uuid = XParamUtils.getString("uuid", vals);
        String field = XParamUtils.getString("form", vals);
        // Both "uuid" and "form" must be non-empty. The "form" value is handed to removeAttach as
        // the field that names the attachment.
        if (StringUtils.hasLength(uuid) && StringUtils.hasLength(field))
        {
            formBO.removeAttach(uuid, field);
            return new ObjectWebDataservice(new IdentityDTO(uuid));
        }
        // A missing parameter raises no error. The caller receives the identity "ERROR" instead,
        // so clients must check the returned id rather than a failure status.
        return new ObjectWebDataservice(new IdentityDTO("ERROR"));
    }
    
}
