/*
 * Fetches the firm's payment history from the Cloud server. The "paidtime" parameter, a long, is
 * put into the path as given. The firm profile is posted with the given headers, and the JSON
 * reply is converted into a PaymentHistory search result returned as one object.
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

@Named(value = "pluginmarketplacepaidhistory")
@XPortalDataService(roles = "$firm_deployer", description = "Paid service")
@XPortalPageRequest(uri = "plugin/marketplace/paidhistory", result = "json-xstream")
public class PluginServicePaidHistoryDataservice extends PluginAbstractDataService {

    @Override
    protected WebDataService service(FirmProfileModel firm, String host, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Defaults to 0 when absent, so the path becomes host + "payment/history/0". Any other
        // value is appended in decimal; for example, 1500 gives "payment/history/1500".
        long paidTime = XParamUtils.getLong("paidtime", params, 0L);

        // Adds the slash only when missing, so the path is never joined to the host directly.
        if (!host.endsWith("/")) {
            host += "/";
        }

        // retrieve payment history from Cloud server
        String serviceurl = host + "payment/history/" + paidTime;

        logger.debug("Request to server: {}", serviceurl);
        String res = RestEasy3Util.postJson(serviceurl, headers, firm);
        logger.debug("Result: {}", res);
        return new ObjectWebDataservice(SearchDTOUtil.convert(res, PaymentHistory.class));
    }

}
