/*
 * Fetches the firm's payments that are about to expire from the Cloud server. The number of alert
 * days from the "alert" parameter becomes the last path segment. The firm profile is posted with
 * the given headers, and the JSON reply is converted into a PaymentHistory search result.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.module.web.model.PaymentHistory;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named(value = "pluginmarketplacepaidexpired")
@XPortalDataService(roles = "$firm_deployer", description = "Paid service")
@XPortalPageRequest(uri = "plugin/marketplace/paidexpired", result = "json-xstream")
public class PluginServicePaidExpiredDataservice extends PluginAbstractDataService {

    @Override
    protected WebDataService service(FirmProfileModel firm, String host, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Falls back to 5 when the parameter is absent, giving host + "payment/expired/5".
        int alertDay = XParamUtils.getInteger("alert", params, 5);

        // Adds the slash only when missing, so the day count is never joined straight onto the
        // host.
        if (!host.endsWith("/")) {
            host += "/";
        }

        // retrieve expiring payments from Cloud server
        String serviceurl = host + "payment/expired/" + alertDay;

        logger.debug("Request to server: {}", serviceurl);
        String res = RestEasy3Util.postJson(serviceurl, headers, firm);
        logger.debug("Result: {}", res);
        // The search result is wrapped as one object rather than a list.
        return new ObjectWebDataservice(SearchDTOUtil.convert(res, PaymentHistory.class));

    }

}
