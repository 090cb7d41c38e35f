/*
 * Retrieves the payment periods offered by the Cloud server. Nothing is read from the parameters.
 * The firm profile is posted with the given headers to a fixed path, and the reply is transferred
 * into a list of Long values.
 */
package com.inet.xportal.module.web.plugin.dataservice;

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

@Named(value = "pluginmarketplacepaidperiod")
@XPortalDataService(roles = "$firm_deployer", description = "Paid service")
@XPortalPageRequest(uri = "plugin/marketplace/paidperiod", result = "json-xstream")
public class PluginServicePaidPeriodDataservice extends PluginAbstractDataService {

    @Override
    protected WebDataService service(FirmProfileModel firm, String host, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        // With host "cloud" or "cloud/", the request goes to "cloud/payment/period".
        if (!host.endsWith("/")) {
            host += "/";
        }

        // retrieve payment periods from Cloud server
        String serviceurl = host + "payment/period";

        logger.debug("Request to server: {}", serviceurl);
        String res = RestEasy3Util.postJson(serviceurl, headers, firm);
        logger.debug("Result: {}", res);
        // Unlike the other payment services, the reply is read as a plain list of numbers, not as
        // a search result.
        return new ListWebDataservice(JSONUtils.transfer(res, Long.class));

    }

}
