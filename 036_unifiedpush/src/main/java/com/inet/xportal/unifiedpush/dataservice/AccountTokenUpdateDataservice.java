/*
 * Updates the device token that the logged-in account holds for one variant. The endpoint is
 * mobile/devicetoken/update and runs as a transaction. Both variantID and deviceToken are
 * required. The first missing value adds a violation and raises WebOSBOException, so the factory
 * is only reached with both present.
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
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Update device token main service
 */
@Named(value = "unifiedpushdevicetokenupdate")
@XPortalDataService(roles = "$community", description = "Unified Push service")
@XPortalPageRequest(uri = "mobile/devicetoken/update", transaction = true, inherit = true, result = "json-xstream")
public class AccountTokenUpdateDataservice extends AbstractPushService {

    @Override
    protected WebDataService service(PushFactory service, AbstractBaseAction aba, Map<String, Object> parameters)
            throws WebOSBOException {
        String variantID = XParamUtils.getString("variantID", parameters);
        // Checks run in order, so a request missing both values reports only VARIANT_ID_MISSED.
        if (!StringUtils.hasLength(variantID)) {
            logger.error("The variantID is required");
            aba.getViolation().add(new ViolationDTO("VARIANT_ID", "VARIANT_ID", 1, "VARIANT_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        String deviceToken = XParamUtils.getString("deviceToken", parameters);
        // An empty string counts as missing, just like an absent parameter.
        if (!StringUtils.hasLength(deviceToken)) {
            logger.error("The deviceToken is required");
            aba.getViolation().add(new ViolationDTO("DEVICE_TOKEN", "DEVICE_TOKEN", 1, "DEVICE_TOKEN_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The principal is read from the session rather than the request, so one account cannot
        // update another's token.
        return new ObjectWebDataservice(
                service.updateDeviceToken(SecurityUtil.getPrincipal(), variantID, deviceToken));
    }

}
