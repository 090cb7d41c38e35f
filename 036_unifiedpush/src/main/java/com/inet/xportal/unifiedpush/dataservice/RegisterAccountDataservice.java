/*
 * Registers the logged-in account through the push factory and returns the resulting Installation.
 * The endpoint is account/register. A RestrictionFactory check on "REGISTERED" runs first. If it
 * reports the account as limited, an empty Installation is returned without calling register.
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
import com.inet.xportal.web.license.RestrictionFactory;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Named;

/**
 * Register account call back service
 */
@Named("unifiedpushacctregister")
@XPortalDataService(roles = "$community", description = "Unified push service")
@XPortalPageRequest(uri = "account/register", inherit = true, result = "json-xstream")
public class RegisterAccountDataservice extends AbstractPushService {

    @Override
    protected WebDataService service(PushFactory service, AbstractBaseAction aba, Map<String, Object> parameters)
            throws WebOSBOException {
        String principal = SecurityUtil.getPrincipal();

        // A true result short-circuits registration, so register is only reached when the
        // restriction does not apply.
        if (RestrictionFactory.INSTANCE.restriction(new String[] { "REGISTERED" }, aba, principal)) {
            logger.debug("The account is existed limitation!");
            return new ObjectWebDataservice(new Installation());
        }

        // The request body is bound to a RegisterDTO by the action, and the session alias is
        // passed alongside the principal.
        Installation installation = service.register(principal, (RegisterDTO) aba.getModel(RegisterDTO.class),
                SecurityUtil.getAlias());
        // A null from register is replaced with an empty Installation, so the response always
        // carries an object.
        if (installation == null) {
            installation = new Installation();
        }

        return new ObjectWebDataservice(installation);
    }
}
