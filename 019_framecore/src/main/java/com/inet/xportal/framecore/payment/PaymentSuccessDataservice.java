/*
 * Settles a ticket's requests after a successful card payment. The agent value "ticket:organiId"
 * names both the sub-firm resolved for the base class and the requests to update. When requests
 * are found, their pay process is reset with the current time and each one is passed to
 * paymentUpdate as a paid record. The response is the identity "SUCCESS" whether or not anything
 * was settled.
 */
package com.inet.xportal.framecore.payment;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.data.PaymentData;
import com.inet.xportal.framecore.bo.ExpFramePaymentBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.PaymentRequest;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It provides the service how to process after credit card payment.
 *
 */
@Named("onegatepaymentsuccess")
@XPortalDataService(description = "Payment service")
@XPortalPageRequest(uri = "onegate/payment/success", result = "json-xstream")
public class PaymentSuccessDataservice extends DeptBaseAbstraction {

    private static final Logger logger = LoggerFactory.getLogger(PaymentSuccessDataservice.class);

    @Inject
    private ExpFramePaymentBO paymentBO;
    
    @Inject
    private ExpwayUtilBO utilBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected SubFirmProfile loadSubFirmProfile(AbstractBaseAction action, Map<String, Object> arguments) {
	// The sub-firm comes from the organisation part of agent; the result is null when agent is
	// empty or does not split into exactly two parts, as with "T1:ORG:X".
	String agent = XParamUtils.getString("agent", arguments);
	logger.debug("Payment with agent: {}", agent);
	if (StringUtils.hasLength(agent)) {
	    String[] ids = agent.split(":");
	    if (ids.length == 2) {
		return subfirmBO.loadByOrganId(ids[1]);
	    }
	}
	return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(FirmRegisterDTO firmRegisterDTO, FirmProfileModel profile, SubFirmProfile subProfile, 
	    AbstractBaseAction action, Map<String, Object> arguments) throws WebOSBOException {

	String agent = XParamUtils.getString("agent", arguments);
	logger.debug("Payment with agent: {}", agent);

	if (StringUtils.hasLength(agent)) {
	    String[] ids = agent.split(":");
	    if (ids.length == 2) {
		// Only the requests that onpaymentTicket returns for this organisation and ticket are
		// settled; a null or empty result settles nothing.
		SearchDTO searchDocs = paymentBO.onpaymentTicket(ids[1], ids[0]);
		if (null != searchDocs && searchDocs.getTotal() > 0) {
		    // The reset and every record's paid date share this single timestamp so that they
		    // match.
		    long current = System.currentTimeMillis();
		    paymentBO.resetPayProcess(ids[1], ids[0], current);
		    for (PaymentRequest req : (List<PaymentRequest>) (List) searchDocs.getItems()) {
			    PaymentData data = new PaymentData();
			    data.setAmount(req.getAmount());
			    data.setBrief(req.getBrief());
			    data.setCreated(req.getCreated());
			    data.setDepartment(req.getDepartment());
			    data.setAddress(req.getAddress());
			    data.setPaidDate(current);
			    data.setSerial("INTERNET-PAID");
			    // The profile here is the one passed into service rather than reloaded for each
			    // request; the returned value is only logged.
			    String value = utilBO.paymentUpdate(profile, data, ids[0]);
			    logger.debug("Value :{}", value);
			}
		}
	    }
	}
	return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
    }

}
