/*
 * Returns the device keys for one platform, taken from the "platform" request parameter. The
 * endpoint is mobile/devicekeys, limited to the $community role. A request without a platform is
 * rejected before the push factory is called.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Device key list service
 */
@Named("unifiedpushdevicekeys")
@XPortalDataService(roles = "$community", description = "Unified push service")
@XPortalPageRequest(uri = "mobile/devicekeys", inherit = true, result = "json-xstream")
public class AccountDeviceKeysDataservice extends AbstractPushService {

    @Override
    protected WebDataService service(PushFactory service, AbstractBaseAction aba, Map<String, Object> parameters)
            throws WebOSBOException {
        String platform = XParamUtils.getString("platform", parameters);
        // hasLength is false for both null and "", so an absent or empty parameter fails here.
        if (!StringUtils.hasLength(platform)) {
            logger.error("The platform is required");
            // The violation is recorded on the action before throwing, so the caller can report
            // which field was missing.
            aba.getViolation().add(new ViolationDTO("PLATFORM", "PLATFORM", 1, "PLATFORM_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The factory result is wrapped as is.
        return new ObjectWebDataservice(service.deviceKeys(platform));
    }

}
