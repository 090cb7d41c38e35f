/*
 * Lists the applications the Cloud server reports as deployable for the firm. It reads no
 * parameters. It posts the firm profile with the given headers to a fixed path and transfers the
 * JSON reply into a list of ApplicationPlugin entries for the UI.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.data.ApplicationPlugin;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.Map;

import javax.inject.Named;

@Named(value = "pluginmarketplaceappdeployable")
@XPortalDataService(roles = "$firm_deployer", description = "Deploy service")
@XPortalPageRequest(uri = "plugin/marketplace/appdeployable", result = "json-xstream")
public class PluginServiceAppDeloyableDataservice extends PluginAbstractDataService {

    /**
     * Final like the deploy service, so subclasses cannot change the URL or the result shape.
     */
    @Override
    protected final WebDataService service(FirmProfileModel firm, String host, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // With host "cloud" the request goes to "cloud/deployable"; a host that already ends in a
        // slash is left as it is.
        if (!host.endsWith("/")) {
            host += "/";
        }

        // retrieve deployable application list from Cloud server
        String serviceurl = host + "deployable";

        logger.debug("Request to server: {}", serviceurl);
        String res = RestEasy3Util.postJson(serviceurl, headers, firm);
        logger.debug("Result: {}", res);
        return new ListWebDataservice(JSONUtils.transfer(res, ApplicationPlugin.class));
    }

}
