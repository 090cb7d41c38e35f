/*
 * Counterpart of the delete service for mscore/briefcase/send. It builds an MsCoreMessage from the
 * requestID and additionalID parameters, marks it MSCORE_SUBMIT and passes it to the push event
 * business object. The reply is the fixed string SUCCESS, so callers learn only that the message
 * call returned, not how the submission went.
 */
package com.inet.xportal.frameapi.dataservice;

import com.inet.xportal.framecore.message.MsCoreMessage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("mscorebriefcasesend")
@XPortalDataService(roles = "$mscore_admin", description = "MsCore Admin Service")
@XPortalPageRequest(uri = "mscore/briefcase/send", inherit = true, result = "json-xstream")
public class MsCoreBriefcaseSendDataservice extends DataServiceMarker {
    
    @Inject
    private PushEventBO eventBO = null;
    
    @Override
    protected final WebDataService service(AbstractBaseAction action,
        Map<String, Object> bizParams) throws WebOSBOException {
        MsCoreMessage request = new MsCoreMessage();
        request.setRequestID(XParamUtils.getString("requestID",
            bizParams));
        request.setAdditionalID(XParamUtils.getString("additionalID",
            bizParams));
        // This status string is the only difference from the delete service, so it alone tells the
        // receiver which action is meant.
        request.setStatus("MSCORE_SUBMIT");
        eventBO.message(request);
        return new ObjectWebDataservice("SUCCESS");
    }
    
}
