/*
 * Marks one or more stored payment requests as paid and reports each one to the payment gate. The
 * element parameter lists request uuids separated by commas. Each uuid is loaded within the
 * caller's organ, stamped with the shared paid time, a zero process value and the serial
 * parameter, saved through paymentBO, and then sent through utilBO.paymentUpdate with its ticket
 * ID. The reply wraps the gate's answer for the last item in an IdentityDTO.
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
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegatepaymentupdate")
@XPortalDataService(roles = "$receiver", description = "Payment service")
@XPortalPageRequest(uri = "onegate/paymentupdate", transaction = true, result = "json-xstream", inherit = true)
public class DeptPaymentUpdateDataservice extends DeptBaseAbstraction {

    private final static Logger logger = LoggerFactory.getLogger(DeptPaymentUpdateDataservice.class);

    @Inject
    private ExpFramePaymentBO paymentBO;

    @Inject
    private ExpwayUtilBO utilBO;

    @Override
    protected WebDataService service(FirmRegisterDTO registerDTO, FirmProfileModel profileModel, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> vars) throws WebOSBOException {

        String itemID = XParamUtils.getString("element", vars);
        logger.debug("Payment with item: {}", itemID);
        if (!StringUtils.hasLength(itemID)) {
            logger.error("Item of pay is required.");
            action.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        String serial = XParamUtils.getString("serial", vars);
        logger.debug("Bill number: {}", serial);

        // One timestamp is taken before the loop, so every item in a batch gets the same paid
        // date.
        long paidDate = System.currentTimeMillis();
        // This stays SUCCESS only when the split yields no uuids. An input of "," splits to an
        // empty array, so nothing is updated; otherwise the last gate reply overwrites it.
        String value = "SUCCESS";
        // For "a,b", a is handled fully before b. The caller's organ id is passed with each uuid
        // to loadByUUID.
        for (String uuid : itemID.split(",")) {
            PaymentRequest request = paymentBO.loadByUUID(uuid, registerDTO.getOrganiId());
            // An unknown uuid aborts the loop with ELEMENT_NOTFOUND. By that point, items earlier
            // in the list have already been saved and sent to the gate.
            if (request == null) {
                logger.error("Payment {} is not found.", uuid);
                action.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_NOTFOUND"));
                throw new WebOSBOException("Bad request!");
            }
            if (request != null) {

                request.setPaidDate(paidDate);
                request.setPayprocess(0L);
                request.setSerial(serial);

                // The record is saved before the gate is called, so a gate failure below aborts
                // with EXPWAYSERVICE_FAIL after this save has been issued.
                paymentBO.update(uuid, request);

                //Create service data for Payment Gate
                try {
                    PaymentData serviceData = new PaymentData();

                    serviceData.setAmount(request.getAmount());
                    serviceData.setBrief(request.getBrief());
                    serviceData.setCreated(request.getCreated());
                    serviceData.setDepartment(request.getDepartment());
                    serviceData.setAddress(request.getAddress());
                    serviceData.setPaidDate(paidDate);
                    serviceData.setSerial(serial);

                    value = utilBO.paymentUpdate(profileModel, serviceData, request.getTicketID());
                    logger.debug("Value :{}", value);

                } catch (Throwable e) {
                    logger.error("The expway service fail! {}", e);
                    action.getViolation().add(new ViolationDTO("EXPWAYSERVICE", "EXPWAYSERVICE", 1, "EXPWAYSERVICE_FAIL"));
                    throw new WebOSBOException("Bad request!");
                }
            }
        }

        return new ObjectWebDataservice(new IdentityDTO(value));
    }
}
