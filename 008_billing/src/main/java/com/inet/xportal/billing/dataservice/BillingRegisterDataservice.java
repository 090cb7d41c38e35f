/*
 * Registers a quotation for the calling firm. The request is bound to a UserQuotation, given the
 * site's client when it names none, saved, and returned as JSON with its new uuid.
 */
package com.inet.xportal.billing.dataservice;

import com.inet.xportal.billing.bo.UserQuotationBO;
import com.inet.xportal.billing.model.UserQuotation;
import com.inet.xportal.billing.utils.BillingUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cloudbillingregister")
@XPortalDataService(roles = "$firm_admin", description = "Cloud Image service")
@XPortalPageRequest(uri = "cloud/billing/register", result = "json-xstream")
public class BillingRegisterDataservice extends AbstractionBillingDataservice {

	@Inject
	private UserQuotationBO quotaBO;

	@Override
	protected WebDataService service(SiteDataModel site, AbstractBaseAction action, Map<String, Object> httpRequest)
			throws WebOSBOException {
		UserQuotation qo = action.getModel(UserQuotation.class);
		// Client ID and client name are filled together, and only when the ID is null or empty.
		// For example, firm context f1 with cloud domain d1 gives the ID f1@d1.
		if (!StringUtils.hasLength(qo.getClientID())) {
			qo.setClientID(BillingUtil.clientIDMaker(site));
			qo.setClientName(site.getName());
		}
		// The uuid returned by add is stored on the model so the response carries it.
		qo.setUuid(quotaBO.add(qo));
		return new ObjectWebDataservice(qo);
	}

}
