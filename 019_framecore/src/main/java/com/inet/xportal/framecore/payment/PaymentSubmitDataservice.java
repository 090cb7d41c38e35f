/*
 * Supplies the firm-specific hooks for a card payment run by PayProcessAbstract: the order ID and
 * title, the customer record and the step after the transaction. Each hook resolves the firm
 * profile afresh from the action's site, so the site and profile lookups repeat on every hook
 * call. After an approved or completed transaction, the caller is either redirected to a given
 * callback URL or the agent's ticket requests are settled locally, the same way the success
 * endpoint settles them.
 */
package com.inet.xportal.framecore.payment;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.PaymentData;
import com.inet.xportal.framecore.bo.ExpFramePaymentBO;
import com.inet.xportal.framecore.model.PaymentRequest;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.payment.PaymentStatus;
import com.inet.xportal.payment.data.CreditCard;
import com.inet.xportal.payment.data.Customer;
import com.inet.xportal.payment.dataservice.PayProcessAbstract;
import com.inet.xportal.payment.model.PaymentTransaction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It provides the service how to process after credit card payment.
 *
 */
@Named("onegatepaymentsubmit")
@XPortalDataService(description = "Payment service")
@XPortalPageRequest(uri = "onegate/payment/submit", result = "json-xstream")
public class PaymentSubmitDataservice extends PayProcessAbstract {

    private static final Logger logger = LoggerFactory.getLogger(PaymentSubmitDataservice.class);

    @Inject
    private FirmProfileBO profileBO;

    @Inject
    private SiteBO siteBO;
    
    @Inject
    private ExpFramePaymentBO paymentBO;
    
    @Inject
    private ExpwayUtilBO utilBO;

    /**
     * Load firm profile with site registration
     *
     * @param action
     * @param arguments
     * @return
     * @throws WebOSBOException
     */
    protected FirmProfileModel loadFirmProfile(AbstractBaseAction action, Map<String, Object> arguments) throws WebOSBOException {
	// The profile is looked up by the site's firm context and cloud domain; when there is no
	// profile, a FIRM_ID_NOTFOUND violation is recorded and an exception is thrown, which every
	// hook below passes on.
	SiteDataModel siteModel = siteBO.load(action.getSiteID());
	FirmProfileModel profile = profileBO.loadByDomain(siteModel.getFirmContext(), siteModel.getCloudDomain());
	if (null == profile) {
	    logger.error("There is no firm profile registered");
	    action.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID_NOTFOUND", 1, "FIRM_ID_NOTFOUND"));
	    throw new WebOSBOException("Bad request!");
	}
	return profile;
    }

    /**
     * {@inheritDoc}
     */
    protected String getOrderID(AbstractBaseAction action, Map<String, Object> arguments) throws WebOSBOException {
	// The order ID and title are the profile's UUID and name, so every order placed through one
	// site shares the same ID.
	return loadFirmProfile(action, arguments).getUuid();
    }

    /**
     * {@inheritDoc}
     */
    protected String getOrderTitle(AbstractBaseAction action, Map<String, Object> arguments) throws WebOSBOException {
	return loadFirmProfile(action, arguments).getName();
    }

    /**
     * {@inheritDoc}
     */
    protected Customer customerBuilder(AbstractBaseAction action, Map<String, Object> arguments) throws WebOSBOException {
	FirmProfileModel profile = loadFirmProfile(action, arguments);
	Customer customer = new Customer();
	customer.setAddress(profile.getAddress1());
	customer.setCity(profile.getCity());
	customer.setCompany(profile.getName());
	customer.setCountry(profile.getCountry());
	customer.setEmail(profile.getEmail());
	customer.setFax(profile.getFax());
	// Names are copied only when a contact person exists; otherwise the first and last name are
	// left unset.
	if (null != profile.getContactor()) {
	    customer.setLastName(profile.getContactor().getLname());
	    customer.setFirstName(profile.getContactor().getFname());
	}
	customer.setPhone(profile.getPhone());
	customer.setState(profile.getState());
	return customer;
    }

    /**
     * Process after payment process.
     *
     * @param action
     * @param arguments
     * @param resultDTO
     * @param card
     * @param subject
     * @param amount
     * @throws WebOSBOException
     */
    protected void afterProcess(AbstractBaseAction action, Map<String, Object> arguments, PaymentTransaction resultDTO,
	    CreditCard card, String subject, float amount) throws WebOSBOException {
	logger.debug("Payment service approval status {}", resultDTO.getResponseID());
	String agent = XParamUtils.getString("agent", arguments);
	// The status match ignores case and accepts only APPROVED or COMPLETED; any other response ID
	// leaves both the requests and the redirect untouched.
	if (PaymentStatus.APPROVED.name().equalsIgnoreCase(resultDTO.getResponseID()) || PaymentStatus.COMPLETED.name().equalsIgnoreCase(resultDTO.getResponseID())) {
	    if (arguments.containsKey("callback_url")) {
		// When callback_url is given, only the redirect is set and no local settlement happens.
		action.setRedirectPage((String) arguments.get("callback_url"));
	    }else{
		//local payment process handler.
		String[] ids = agent.split(":");
		if(ids.length == 2){
		    // agent is expected as "ticket:organiId", so ids[1] selects the organisation and
		    // ids[0] the ticket.
		    SearchDTO searchDocs = paymentBO.onpaymentTicket(ids[1], ids[0]);
		    if (null != searchDocs && searchDocs.getTotal() > 0) {
			long current = System.currentTimeMillis();
			// One timestamp serves both the pay-process reset and every record's paid date, so the
			// two match.
			paymentBO.resetPayProcess(ids[1], ids[0], current);
			// The profile is loaded once before the loop and handed, with the ticket, to every
			// paymentUpdate call.
			FirmProfileModel profile = loadFirmProfile(action, arguments);
			for (PaymentRequest req : (List<PaymentRequest>) (List) searchDocs.getItems()) {
			    PaymentData data = new PaymentData();
			    data.setAmount(req.getAmount());
			    data.setBrief(req.getBrief());
			    data.setCreated(req.getCreated());
			    data.setDepartment(req.getDepartment());
			    data.setAddress(req.getAddress());
			    data.setPaidDate(current);
			    // Each settled record carries the fixed serial "INTERNET-PAID" and copies the
			    // amount, brief, created time, department and address from its request.
			    data.setSerial("INTERNET-PAID");
			    String value = utilBO.paymentUpdate(profile, data, ids[0]);
			    logger.debug("Value :{}", value);
			}
		    }
		}
	    }
	}
    }

}
