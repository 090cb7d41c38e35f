/*
 * Handles camel/endpoint/register inside a transaction: it first stores the site's client key pair
 * on the firm profile, then registers the firm and its scanned endpoints with the bridge, and
 * returns the delivery status only when that status reads SUCCESS. Any other outcome records
 * PROFILE_UNREGISTERED and throws WebOSBOException.
 */
package com.inet.xportal.camel.dataservice;

import com.inet.xportal.camel.data.DeliveryStatus;
import com.inet.xportal.camel.data.TransactionType;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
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

@Named("camelendpointregister")
@XPortalDataService(roles = {"$bridge"}, description = "Department service")
@XPortalPageRequest(uri = "camel/endpoint/register", transaction = true, result = "json-xstream")
public class EndpointRegisterDataservice extends BridgeBaseAbstraction {

    @Override
    protected WebDataService service(SiteDataModel site, FirmProfileModel firm, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {

        // When a key pair exists it is copied onto the profile and persisted before the bridge is
        // contacted; without one the profile is not updated.
        ClientPairKey clientKey = this.clientPairKeys(site);
        if (clientKey != null) {
            firm.setCamelAPIKey(clientKey.getApikey());
            firm.setSecretkey(clientKey.getSecretkey());
            profileBO.update(firm.getUuid(), firm);
        }

        // Set just before the deliberate throw below, which the catch block also receives, so
        // PROFILE_UNREGISTERED is added once rather than twice.
        boolean reported = false;
        try {
            // headers is the empty map from service(action, param). The serverUrl parameter
            // chooses the address written into the endpoint contracts.
            DeliveryStatus status = bridgeRegister(firm, headers, XParamUtils.getString("serverUrl", param), action);
            // khong phan hoi dung. =>Bao loi khong dang ky  duoc profile.
            if (!TransactionType.SUCCESS.name().equals(status.getStatus())) {
                logger.error("Profile is not registered");
                action.getViolation().add(new ViolationDTO("PROFILE", "PROFILE", 1, "PROFILE_UNREGISTERED"));
                reported = true;
                throw new WebOSBOException("Bad request!");
            }
            // endpoint da duoc bridge dang ky

            return new ObjectWebDataservice(status);
        } catch (Throwable exe) {
            // This also catches the WebOSBOException from bridgeRegister, whose PROFILE_FAIL
            // violation is then joined by PROFILE_UNREGISTERED.
            logger.error("Firm registered fail: {}", exe);
            if (!reported) {
                action.getViolation().add(new ViolationDTO("PROFILE", "PROFILE", 1, "PROFILE_UNREGISTERED"));
            }
            throw new WebOSBOException("Bad request!");
        }

    }
}
