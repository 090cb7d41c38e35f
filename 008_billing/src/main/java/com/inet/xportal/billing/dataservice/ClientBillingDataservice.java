/*
 * Returns one page of a client's billing history as JSON. The paging, client and time window come
 * from request parameters, and the client defaults to the caller's site. BillingHistoryBO applies
 * these values as an offset, a limit and an inclusive transactionTime range.
 */
package com.inet.xportal.billing.dataservice;

import com.inet.xportal.billing.BillingConstant;
import com.inet.xportal.billing.bo.BillingHistoryBO;
import com.inet.xportal.billing.utils.BillingUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cloudbillingreport")
@XPortalDataService(roles = BillingConstant.ROLE_BILLING_REPORT, description = "Cloud Image service")
@XPortalPageRequest(uri = "cloud/billing/report", result = "json-xstream")
public class ClientBillingDataservice extends AbstractionBillingDataservice {

	@Inject
	private BillingHistoryBO billingBO;

	@Override
	protected WebDataService service(SiteDataModel site, AbstractBaseAction action, Map<String, Object> httpRequest)
			throws WebOSBOException {
		int pageNumber = XParamUtils.getInteger("pageNumber", httpRequest, 0);
		int pageSize = XParamUtils.getInteger("pageSize", httpRequest, 20);
		String clientID = XParamUtils.getString("clientID", httpRequest);
		// A missing or empty clientID falls back to the site's own firmContext@cloudDomain ID.
		if (!StringUtils.hasLength(clientID)) {
			clientID = BillingUtil.clientIDMaker(site);
		}
		// Defaults of 0 and Long.MAX_VALUE leave the time window open when fromTime or toTime is
		// absent.
		long from = XParamUtils.getLong("fromTime", httpRequest, 0L);
		long to = XParamUtils.getLong("toTime", httpRequest, Long.MAX_VALUE);
		// The page number becomes a record offset. For example, pageNumber 2 with pageSize 20
		// skips 40 records and returns at most 20. A pageSize of 0 or less sets no limit.
		return new ObjectWebDataservice(
				billingBO.queryByClient(clientID, from, to, pageNumber * pageSize, pageSize));
	}

}
