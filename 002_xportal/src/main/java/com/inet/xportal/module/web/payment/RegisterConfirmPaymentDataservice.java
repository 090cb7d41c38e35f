/*
 * Finalises a firm's registration from its payment transaction. The ID in the 'transaction'
 * parameter is loaded, the paying firm is found by its organization ID, and the response text
 * decides the outcome. On COMPLETED the firm is marked APPROVED, its service record is
 * payment-confirmed, a user profile is ensured, the deploypaymentservice bean is run, and the
 * result carries the homeIndex value for the firm's URI prefix. On any other outcome except
 * APPROVED, a firm that is not yet approved is removed. Every other path returns an empty-string
 * result.
 */
package com.inet.xportal.module.web.payment;

import com.inet.xportal.module.datacenter.bo.ApplicationClusterBO;
import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.bo.PaymentTransactionBO;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.discovery.DiscoveryMethodDataservice;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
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

@Named("registerconfirmservice")
@XPortalDataService(description = "Register Confirm Payment service")
public class RegisterConfirmPaymentDataservice extends DiscoveryMethodDataservice {

    private static final Logger logger = LoggerFactory.getLogger(RegisterConfirmPaymentDataservice.class);
    @Inject
    private PaymentTransactionBO transationBO;
    @Inject
    private FirmInformationBO firmBO;
    @Inject
    private FirmServiceBO serviceBO;
    @Inject
    private UserProfileBO userProfileBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String result = "";
        String transactionID = XParamUtils.getString("transaction", params);
        // A missing or empty transaction ID returns the empty result without touching any store.
        if (!StringUtils.hasLength(transactionID)) {
            return new ObjectWebDataservice(result);
        }
        PaymentTransaction transaction = transationBO.load(transactionID);
        if (transaction == null) {
            return new ObjectWebDataservice(result);
        }
        // A transaction already APPROVED, matched ignoring case, is left untouched and yields the
        // empty result.
        if (PaymentStatus.APPROVED.name().equalsIgnoreCase(transaction.getResponseText())) {
        } else {
            FirmInformation information = firmBO.loadByOrganId(transaction.getPayeerID());
            if (information == null) {
                return new ObjectWebDataservice(result);
            }
            logger.debug("Transaction update is : {}", transaction.getResponseText());
            // Only COMPLETED, compared ignoring case, approves the firm.
            if (PaymentStatus.COMPLETED.name().equalsIgnoreCase(transaction.getResponseText())) {
                logger.debug("Update firm information");
                information.setStatus(PaymentStatus.APPROVED.name());
                FirmService firmService = serviceBO.loadByOrgId(information.getOrganId());
                if (firmService != null) {
                    // The firm service is saved only when paymentConfirm returns true for the
                    // transaction detail. A firm without a service record skips this step and is
                    // still approved.
                    if (serviceBO.paymentConfirm(firmService, information, transaction.getDetail())) {
                        serviceBO.update(firmService.getUuid(), firmService);
                    }
                }
                // This persists the APPROVED status set above, before the deployment bean runs.
                firmBO.update(information.getUuid(), information);
                userProfileBuilder(information);
                //Run deployment service
                action.getRequestParams().put("transaction", information.getOrganId() + ",");
                // Just before this, the 'transaction' request parameter was set to the
                // organization ID plus a trailing comma. deploypaymentservice's firmService reads
                // a value containing a comma as an organization ID rather than a transaction ID.
                // Because 'org1,' splits into a single part, it proceeds with an empty service
                // list.
                logger.debug("Deploy this service with deploypaymentservice bean.");
                action.serviceExecute("deploypaymentservice", false);

                result = WebContext.INSTANCE.cache().getBean(ApplicationClusterBO.class).homeIndex(ConfigureLoader.INSTANCE.serviceContext().collaborataion(), information.getUriPrefix());
            } else if (StringUtils.hasLength(transaction.getPayeerID()) && !PaymentStatus.APPROVED.name().equals(information.getStatus())) {
                firmBO.removeByOrganId(transaction.getPayeerID());
            }
        }
        return new ObjectWebDataservice(result);
    }

    /**
     * Creates a profile from the firm's username and names only when none exists for that
     * username. An existing profile is left unchanged.
     */
    private void userProfileBuilder(FirmInformation information) {
        UserProfileModel model = userProfileBO.loadByUsercode(information.getUsername());
        if (model == null) {
            model = new UserProfileModel();
            model.setUsername(information.getUsername());
            model.setFname(information.getFname());
            model.setLname(information.getLname());
            model.setMname(information.getMname());
            userProfileBO.add(model);
        }
    }

}
