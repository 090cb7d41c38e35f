/*
 * Builds the checkout summary for a ticket's unpaid payment requests in the caller's organisation.
 * It sums their amounts, adds a VAT percentage and a shipping charge, and returns a PaymentDetail
 * whose amount and breakdown are encrypted against the current HTTP request. Each request it finds
 * is stamped with the current time as its pay-process value and saved before the summary is
 * returned. The agent ID it sets, "ticket:organiId", is the value that the fail, submit and
 * success endpoints later split on ":" to find the same requests.
 */
package com.inet.xportal.framecore.payment;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ExpFramePaymentBO;
import com.inet.xportal.framecore.data.PaymentDetail;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.PaymentRequest;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.CryptalUtils;
import com.inet.xportal.web.util.XParamUtils;
import com.paypal.api.payments.Details;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It provides the service how to set {@code PaymentDetail} object to the result
 * side.
 *
 */
@Named("onegatepaymentdetail")
@XPortalDataService(description = "Payment service")
@XPortalPageRequest(uri = "onegate/payment/detail", result = "json-xstream")
public class PaymentDetailDataservice extends DeptBaseAbstraction {

    private static final Logger logger = LoggerFactory.getLogger(PaymentDetailDataservice.class);

    @Inject
    private ExpFramePaymentBO paymentBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(FirmRegisterDTO firmRegisterDTO, FirmProfileModel profile,
	    SubFirmProfile subProfile, AbstractBaseAction action, Map<String, Object> arguments) throws WebOSBOException {
	
	// A missing or empty ticket records a TICKET_ID_MISSED violation on the action and aborts with
	// an exception.
	String ticket = XParamUtils.getString("ticket", arguments);

	if (!StringUtils.hasLength(ticket)) {
	    logger.error("The ticket ID is required.");
	    action.getViolation().add(new ViolationDTO("TICKET_ID", "TICKET_ID", 1, "TICKET_ID_MISSED"));
	    throw new WebOSBOException("Bad request!");
	}

	SearchDTO searchDocs = paymentBO.unpaidByTicket(firmRegisterDTO.getOrganiId(), ticket);

	// A null result or a zero total falls through to the TICKET_PAID violation at the end of the
	// method.
	if (null != searchDocs && searchDocs.getTotal() > 0) {

	    float vat = XParamUtils.getFloat("vat", arguments, 0f);

	    float ship = XParamUtils.getFloat("ship", arguments, 0f);

	    // The negated comparisons reject NaN as well as negative values, since NaN >= 0 is false;
	    // an absent vat or ship defaults to 0.
	    if (!(vat >= 0f) || !(ship >= 0f)) {
		logger.error("The vat and ship values must not be negative.");
		throw new WebOSBOException("Bad request!");
	    }

	    // The same loop totals the amounts and stamps and persists every request, so all found
	    // requests are updated before the response is built.
	    float subAmount = 0;
	    for (PaymentRequest req : (List<PaymentRequest>) (List) searchDocs.getItems()) {
		subAmount += req.getAmount();
		//Update request.
		req.setPayprocess(System.currentTimeMillis());
		paymentBO.update(req.getUuid(), req);
	    }

	    // vat is a percentage: a subtotal of 100 with vat 10 and ship 5 gives a vatAmount of 10
	    // and an amount of 115.
	    float vatAmount = vat * subAmount / 100f;
	    float amount = subAmount + vatAmount + ship;

	    PaymentDetail paymentDetail = new PaymentDetail(searchDocs.getItems(), XParamUtils.precision(2, amount));
	    paymentDetail.setAgentID(ticket + ":" + firmRegisterDTO.getOrganiId());
	    // Locale.ROOT keeps a dot as the decimal separator, so an amount of 115 is encrypted as
	    // "115.00" whatever the server locale.
	    paymentDetail.setAmountBase64(CryptalUtils.encrypt2String(String.format(Locale.ROOT, "%.2f", XParamUtils.precision(2, Float.valueOf(amount))),
		    action.getHttpServletRequest()));
	    logger.debug("AmountBase64 value : {}", paymentDetail.getAmountBase64());

	    // Shipping, subtotal and tax are formatted the same way, and the whole Details object is
	    // encrypted into detailBase64; before rounding, the three parts add up to the plain
	    // amount.
	    Details details = new Details();
	    details.setShipping(String.format(Locale.ROOT, "%.2f", XParamUtils.precision(2, Float.valueOf(ship))));
	    details.setSubtotal(String.format(Locale.ROOT, "%.2f", XParamUtils.precision(2, Float.valueOf(subAmount))));
	    details.setTax(String.format(Locale.ROOT, "%.2f", XParamUtils.precision(2, Float.valueOf(vatAmount))));

	    paymentDetail.setDetailBase64(CryptalUtils.encrypt2String(details, action.getHttpServletRequest()));
	    return new ObjectWebDataservice(paymentDetail);
	} else {
	    logger.debug("There is not unpaid request on {} ticket.", ticket);
	}
	// Reached only when the ticket has no unpaid request for this organisation.
	action.getViolation().add(new ViolationDTO("TICKET_ID", "TICKET_ID", 1, "TICKET_PAID"));
	throw new WebOSBOException("Bad request!");
    }
}
