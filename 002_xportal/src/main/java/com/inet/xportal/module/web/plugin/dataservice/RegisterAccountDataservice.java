/*
 * Registers the current principal's account with the management service, using the RegisterDTO
 * model bound from the request. It then returns a redirect to the service's web chat server, built
 * by SSORequestAbstraction.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.data.RegisterDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.dataservice.SSORequestAbstraction;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.StringUtils;

/**
 *
 * register account and return redirect to the web chat server
 *
 */
@Named("unifiedpushacctregister")
@XPortalDataService(roles = "$community", description = "Unified push service")
@XPortalPageRequest(uri = "account/register", inherit = true, result = "json-xstream")
public class RegisterAccountDataservice extends SSORequestAbstraction {

    /**
     * True exactly when socket mode is off in the configuration.
     */
    protected boolean pairValue() {
        return !ConfigureLoader.INSTANCE.socket();
    }

    /**
     * Base64-encodes the string's bytes in the platform default charset. Null or empty input is
     * returned unchanged.
     */
    protected String encrypt(String data) {
        return StringUtils.hasLength(data) ? Base64.encodeToString(data.getBytes()) : data;
    }

    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        // Registration comes first; the redirect is built only after register returns.
        MngmFactoryManager.INSTANCE.service().register(SecurityUtil.getPrincipal(), (RegisterDTO) action.getModel(RegisterDTO.class, context));
        return redirectBuilder(MngmFactoryManager.INSTANCE.service().webchatServer(), false, action, context);
    }

}
