/*
 * Handles payment cancellation at plugin/payment/cancel and answers "SUCCESS" on every path, so
 * callers cannot tell the outcomes apart. A transaction that is not COMPLETED is deleted. If its
 * payer firm still has status NOTHING, that firm record is deleted too. Completed transactions and
 * their firms are left untouched.
 */
package com.inet.xportal.module.web.payment;

import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.bo.PaymentTransactionBO;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("firmpaymentcancel")
@XPortalDataService(description = "Payment Cancel service")
@XPortalPageRequest(uri = "plugin/payment/cancel", result = "json-xstream", inherit = true)
public class FirmPayCancelPaymentDataservice extends DataServiceMarker {

	@Inject
	private PaymentTransactionBO transationBO;
	@Inject
	private FirmInformationBO firmBO;

	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> requestParams)
			throws WebOSBOException {
		// clear pending service

		final String transationID = XParamUtils.getString("transactionID", requestParams);
		// Unlike the confirm services, this one reads the parameter "transactionID".
		if (!StringUtils.hasLength(transationID)) {
			return new ObjectWebDataservice("SUCCESS");
		}

		final PaymentTransaction transation = (PaymentTransaction) transationBO.load(transationID);
		if (transation == null) {
			return new ObjectWebDataservice("SUCCESS");
		}

		// Removal happens before the firm lookup; the payer ID is still read from the loaded
		// object afterwards.
		if (!PaymentStatus.COMPLETED.name().equalsIgnoreCase(transation.getResponseText())) {
			transationBO.remove(transation);

			final FirmInformation firm = firmBO.loadByOrganId(transation.getPayeerID());
			if (firm == null) {
				return new ObjectWebDataservice("SUCCESS");
			}

			// NOTHING is the status a newly built firm gets during paid registration, so only a
			// firm that has never been approved is deleted along with its cancelled payment.
			if (PaymentStatus.NOTHING.name().equals(firm.getStatus())) {

				firmBO.removeByOrganId(transation.getPayeerID());
			}
		}

		return new ObjectWebDataservice("SUCCESS");
	}

}
