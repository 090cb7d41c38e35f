/*
 * Endpoint vgca_cert_load on the vgca/cert/load URI for $firm_user. It looks up certificate
 * information for a phone number through BCYToolkit.loadCertInfo and returns it as an object
 * result. A missing phone fails the request with a violation, while a lookup that throws is logged
 * and answered with the string "FALSE" instead of an error.
 */
package com.inet.xportal.signature.dataservice;

import com.inet.xportal.protocol.signature.bcy.BCYToolkit;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("vgca_cert_load")
@XPortalDataService(roles = "$firm_user", description = "Load certificate by phone")
@XPortalPageRequest(uri = "vgca/cert/load", inherit = true, result = "json-xstream")
public class VGCACertificateLoadService extends DataServiceMarker {

    /** Logger  */
    private static final Logger logger = LoggerFactory.getLogger(VGCACertificateLoadService.class);


    @Override
    protected WebDataService service(final AbstractBaseAction baseAction, final Map<String, Object> context) throws WebOSBOException  {

        String phone = XParamUtils.getString("phone", context);
        
        // An empty or absent phone records PHONE_MISSED on the action before the request is
        // aborted as a bad request.
        if (!StringUtils.hasLength(phone)) {
            
            logger.error("Phone is required");
            baseAction.getViolation().add(new ViolationDTO("PHONE", "PHONE", 1, "PHONE_MISSED"));
            throw new  WebOSBOException("Bad request!");
        }

        try {

            return new ObjectWebDataservice(BCYToolkit.loadCertInfo(phone));

        } catch(Exception e) {

            // The phone fills the placeholder and the exception goes in as the trailing argument
            // so its stack trace is logged; the method then falls through to the FALSE result.
            logger.warn("Certificate could not be loaded! {}", phone, e);
        }
        
        return new ObjectWebDataservice("FALSE");
    }

}
