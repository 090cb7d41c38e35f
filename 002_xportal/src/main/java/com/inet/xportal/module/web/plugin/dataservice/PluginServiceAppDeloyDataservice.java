/*
 * Requests deployment of one application on the Cloud server for the firm. The id from the "apps"
 * parameter is required and placed in the path, and the firm profile is posted with the given
 * headers. Unlike the ApplicationModel services, the reply is transferred into a list of
 * ApplicationPlugin entries.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.data.ApplicationPlugin;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Registers the service under the bean name and URI shown and declares the firm deployer role,
 * like the other plugin data services.
 */
@Named(value = "pluginmarketplaceappdeploy")
@XPortalDataService(roles = "$firm_deployer", description = "Deploy service")
@XPortalPageRequest(uri = "plugin/marketplace/appdeploy", result = "json-xstream")
public class PluginServiceAppDeloyDataservice extends PluginAbstractDataService {

    /**
     * Declared final, so subclasses cannot change how the deployment request is built.
     */
    @Override
    protected final WebDataService service(FirmProfileModel firm, String host, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String appUUID = XParamUtils.getString("apps", params);

        // An empty or missing id records an APPLICATION_MISSED violation and throws before any
        // request goes out.
        if (!StringUtils.hasLength(appUUID)) {
            // no application is given to deploy
            logger.error("Application is required");
            action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // With host "cloud" and apps "abc", the request goes to "cloud/appdeploy/abc".
        if (!host.endsWith("/")) {
            host += "/";
        }

        // request application deployment on Cloud server
        String serviceurl = host + "appdeploy/" + appUUID;

        logger.debug("Request to server: {}", serviceurl);
        String res = RestEasy3Util.postJson(serviceurl, headers, firm);
        logger.debug("Result: {}", res);
        return new ListWebDataservice(JSONUtils.transfer(res, ApplicationPlugin.class));

    }

}
