/*
 * Handles the webacct/register request. It registers the signed-in user with the PushFactory,
 * passing the principal, the user's alias and an empty RegisterDTO, and returns the resulting
 * Installation as JSON.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.unifiedpush.data.RegisterDTO;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Named;

@Named("unifiedpushwebacctregister")
@XPortalDataService(description="Unified Push service",
    roles="$community")
@XPortalPageRequest(result = "json-xstream",
    inherit = true,
    uri="webacct/register")
public class WebAcctRegisterDataservice extends AbstractPushService {

    @Override
    protected WebDataService service(PushFactory pushFactory, AbstractBaseAction abstractBaseAction,
            Map<String, Object> params) throws WebOSBOException {
        
        
        String principal = SecurityUtil.getPrincipal();
        // No request parameters are read, so the DTO goes to the factory with its default fields.
        RegisterDTO registerDTO = new RegisterDTO();
        Installation register = pushFactory.register(principal, registerDTO, SecurityUtil.getAlias());
        // A null registration is replaced by an empty Installation, so the response is always a
        // JSON object.
        if(register == null){
            register = new Installation();
        }
        return new ObjectWebDataservice(register);
    }
}
