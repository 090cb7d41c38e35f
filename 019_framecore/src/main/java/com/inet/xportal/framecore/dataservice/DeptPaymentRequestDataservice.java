/*
 * Records a new payment request for the caller's department and registers it with the payment
 * gate. service binds a PaymentRequest from the request, requires its ticket ID, and stamps it
 * with the department's organ id, name and address. It resets the paid date, process and serial to
 * zero and empty, and stores the request through paymentBO. It then copies the stored fields into
 * a PaymentData, adds this site's desktop and mobile payment redirect paths, sends it with the
 * ticket ID through utilBO.paymentUpdate, and returns that call's string.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.data.PaymentData;
import com.inet.xportal.framecore.bo.ExpFramePaymentBO;
import com.inet.xportal.framecore.model.PaymentRequest;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.RedirectPageManager;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegatepaymentrequest")
@XPortalDataService(roles = "$receiver", description = "Payment service")
@XPortalPageRequest(uri = "onegate/paymentrequest", transaction = true, result = "json-xstream", inherit = true)
public class DeptPaymentRequestDataservice extends DeptBaseAbstraction {

    private final static Logger logger = LoggerFactory.getLogger(DeptPaymentRequestDataservice.class);

    @Inject
    private ExpFramePaymentBO paymentBO;

    @Inject
    private ExpwayUtilBO utilBO;

    @Override
    protected WebDataService service(FirmRegisterDTO registerDTO, FirmProfileModel profileModel, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> vars) throws WebOSBOException {

        PaymentRequest request = (PaymentRequest) action.getModel(PaymentRequest.class);
        if (!StringUtils.hasLength(request.getTicketID())) {
            logger.error("Ticket ID is required.");
            action.getViolation().add(new ViolationDTO("TICKET_ID", "TICKET_ID", 1, "TICKET_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Organ, department and address come from the registration, so any values posted in the
        // model are overwritten.
        request.setOrganId(registerDTO.getOrganiId());
        request.setDepartment(registerDTO.getProfileName());
        request.setAddress(registerDTO.getProfileAddress());
        // A zero paid date and an empty serial mark the request as unpaid; the payment update
        // service fills both later.
        request.setPaidDate(0L);
        request.setPayprocess(0L);
        request.setSerial("");

        // The uuid returned by add is kept on the model. This call lies outside the try below, so
        // a storage failure propagates unchanged instead of becoming EXPWAYSERVICE_FAIL.
        request.setUuid(paymentBO.add(request));

        //Create service data for Payment Gate
        try {
            PaymentData serviceData = new PaymentData();

            serviceData.setAmount(request.getAmount());
            serviceData.setBrief(request.getBrief());
            serviceData.setCreated(request.getCreated());
            serviceData.setDepartment(request.getDepartment());
            serviceData.setAddress(request.getAddress());
            serviceData.setPaidDate(request.getPaidDate());
            serviceData.setSerial(request.getSerial());
            // Redirect targets are looked up per site under two keys, one for desktop clients and
            // one for mobile clients.
            serviceData.setPaymentUrl(RedirectPageManager.INSTANCE.redirectToPath(action.getSiteID(), "FRAMECORE_REDIRECT_PAYMENT"));
            serviceData.setPaymentMUrl(RedirectPageManager.INSTANCE.redirectToPath(action.getSiteID(), "MOBILE_FRAMECORE_REDIRECT_PAYMENT"));

            String value = utilBO.paymentUpdate(profileModel, serviceData, request.getTicketID());
            logger.debug("Value :{}", value);

            return new ObjectWebDataservice(value);

        } catch (Throwable e) {
            // Any failure while building or sending the gate data, including a runtime error, is
            // reported as EXPWAYSERVICE_FAIL. The request stored above is not removed here.
            logger.error("The expway service fail! {}", e);
            action.getViolation().add(new ViolationDTO("EXPWAYSERVICE", "EXPWAYSERVICE", 1, "EXPWAYSERVICE_FAIL"));
            throw new WebOSBOException("Bad request!");
        }
    }
}
