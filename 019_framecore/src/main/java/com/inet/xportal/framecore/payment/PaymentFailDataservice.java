/*
 * Handles the return from a failed card payment. It splits the agent value, "ticket:organiId" as
 * built by the detail endpoint, and calls resetPayProcess with a 0 stamp for that organisation and
 * ticket. The response is the identity "FAIL" in every case, including when agent is missing or
 * malformed.
 */
package com.inet.xportal.framecore.payment;

import com.inet.xportal.framecore.bo.ExpFramePaymentBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It provides the service how to process after a failed credit card payment.
 *
 */
@Named("onegatepaymentfail")
@XPortalDataService(description = "Payment service")
@XPortalPageRequest(uri = "onegate/payment/fail", result = "json-xstream")
public class PaymentFailDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(PaymentFailDataservice.class);

    @Inject
    private ExpFramePaymentBO paymentBO;

    /**
     * {@inheritDoc}
     */
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> arguments) throws WebOSBOException {

	String agent = XParamUtils.getString("agent", arguments);
	logger.debug("Payment with agent: {}", agent);
	if (StringUtils.hasLength(agent)) {
	    // Only exactly two parts are accepted: "T1:ORG" triggers the reset, while "T1" or
	    // "T1:ORG:X" is ignored; ids[1] is the organisation and ids[0] the ticket.
	    String[] ids = agent.split(":");
	    if (ids.length == 2) {
		paymentBO.resetPayProcess(ids[1], ids[0], 0);
	    }
	}
	return new ObjectWebDataservice(new IdentityDTO("FAIL"));
    }

}
