/*
 * Handles the mobile/unregister request for the signed-in user. It reads deviceToken and variantID
 * from the request parameters, asks the PushFactory to unregister that device, and returns the
 * resulting Installation as JSON.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.license.RestrictionFactory;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("unifiedpushacctunregister")
@XPortalDataService(description="Unified push service",
    roles="$community")
@XPortalPageRequest(result = "json-xstream",
    inherit = true,
    uri="mobile/unregister")
public class UnregisterAccountDataservice extends AbstractPushService{

    @Override
    protected WebDataService service(PushFactory pushFactory, AbstractBaseAction abstractBaseAction,
            Map<String, Object> params) throws WebOSBOException {
        String principal = SecurityUtil.getPrincipal();
        String deviceToken = XParamUtils.getString("deviceToken", params);
        String variantID =  XParamUtils.getString("variantID", params);
        
      
        // A null result means nothing was unregistered.
        Installation unregister = pushFactory.unregister(principal, deviceToken, variantID);
        if(unregister != null){
            // The UNREGISTERED restriction is applied to this principal only after a successful
            // unregister.
            RestrictionFactory.INSTANCE.restriction(new String[] { "UNREGISTERED" }, abstractBaseAction, principal);
        }else{
            // Returning an empty Installation keeps the response a JSON object instead of null.
            unregister = new Installation();
        }
        return new ObjectWebDataservice(unregister);
    }

}
