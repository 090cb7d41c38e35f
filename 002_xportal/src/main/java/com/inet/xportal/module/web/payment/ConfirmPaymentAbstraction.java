/*
 * Reads the "transaction" request parameter, loads that payment transaction and checks it before
 * handing it to a subclass. Only a transaction whose response text equals COMPLETED, ignoring
 * case, and whose payer ID matches a firm's organization ID reaches commited. A transaction
 * failing either check is passed to disposed, which by default deletes it.
 */
package com.inet.xportal.module.web.payment;

import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.bo.PaymentTransactionBO;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class ConfirmPaymentAbstraction extends DataServiceMarker {

	@Inject
	protected PaymentTransactionBO transationBO;
	@Inject
	protected FirmInformationBO firmBO;

	/**
	 * The default deletes the transaction and answers with an empty string; subclasses may
	 * override it to keep it or answer differently.
	 */
	protected WebDataService disposed(final PaymentTransaction transation, final AbstractBaseAction action,
			final Map<String, Object> requestParams) throws WebOSBOException {
		transationBO.remove(transation);

		return new ObjectWebDataservice("");
	}

	protected abstract WebDataService commited(FirmInformation firm, PaymentTransaction transation,
			AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException;

	protected final WebDataService service(final AbstractBaseAction action, final Map<String, Object> requestParams)
			throws WebOSBOException {

		final String transationID = XParamUtils.getString("transaction", requestParams);
		// A missing or empty ID returns an empty string and nothing is deleted.
		if (!StringUtils.hasLength(transationID)) {
			return new ObjectWebDataservice("");
		}

		final PaymentTransaction transation = transationBO.load(transationID);
		if (transation == null) {
			return new ObjectWebDataservice("");
		}

		// Any other status is disposed, including a null response text, since equalsIgnoreCase
		// returns false for null.
		if (!PaymentStatus.COMPLETED.name().equalsIgnoreCase(transation.getResponseText())) {
			return disposed(transation, action, requestParams);
		}

		// check if payeerID is as organizationID
		final FirmInformation firm = firmBO.loadByOrganId(transation.getPayeerID());
		// A completed payment whose payer matches no firm is also deleted.
		if (firm == null) {
			return disposed(transation, action, requestParams);
		}

		return commited(firm, transation, action, requestParams);
	}
}
