/*
 * Works out which of a firm's paid application services to deploy, marks them approved, and
 * returns the firm for the AbstractServiceDecision base class. The 'transaction' parameter either
 * names a payment transaction or, when it has a comma after its first character, carries
 * 'organID,serviceID' directly. On both paths that reach an update, the chosen IDs are written to
 * 'serviceID' in both the action's request parameters and params. updateServiceStatus then sets
 * the matching payment schedules in the firm service to APPROVED. A null return means no firm was
 * resolved.
 */
package com.inet.xportal.module.web.payment;

import com.inet.xportal.module.web.bo.PaymentTransactionBO;
import com.inet.xportal.module.web.data.PaymentSchedule;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.data.ServiceType;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("deploypaymentservice")
@XPortalDataService(description = "Deploy Payment service")
public class ServiceDeployPaymentService extends AbstractServiceDecision {

    @Inject
    private PaymentTransactionBO transationBO;

    @Override
    protected boolean deployDecision(AbstractBaseAction action, Map<String, Object> params) {
        // Reads the 'method' flag with true passed as the fallback. In the direct-ID path, a false
        // value skips the status update but still returns the firm.
        return XParamUtils.getBoolean("method", params, true);
    }

    @Override
    protected FirmInformation firmService(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String transactionID = XParamUtils.getString("transaction", params);
        if (!StringUtils.hasLength(transactionID)) {
            logger.warn("Transation is not updated.");
            return null;
        }
        logger.debug("Transaction ID {}", transactionID);
        // indexOf > 0 rules out a leading comma. String.split drops trailing empty parts, so
        // 'org1,svc' gives the services 'svc'. Both 'org1,' and 'org1,a,b' give an empty service
        // list, because only a two-part value is used.
        if (transactionID.indexOf(",") > 0) {
            String[] subTID = transactionID.split(",");
            FirmInformation information = firmBO.loadByOrganId(subTID[0]);
            if (information == null) {
                return null;
            }
            String services = subTID.length == 2 ? subTID[1] : "";
            action.getRequestParams().put("serviceID", services);
            params.put("serviceID", services);
            if (deployDecision(action, params)) {
                updateServiceStatus(information.getOrganId(), services);
            }
            return information;
        }
        PaymentTransaction transaction = transationBO.load(transactionID);
        if (transaction == null) {
            logger.warn("Transaction {} is not found.", transactionID);
            return null;
        }
        FirmInformation information = firmBO.loadByOrganId(transaction.getPayeerID());
        if (information == null) {
            logger.warn("Payer {} is not found.", transaction.getPayeerID());
            return null;
        }
        // An already APPROVED transaction returns the firm without collecting or updating any
        // service.
        if (PaymentStatus.APPROVED.name().equalsIgnoreCase(transaction.getResponseText())) {
            logger.warn("Payment {} status is not confirmed.", transaction.getResponseText());
            return information;
        }
        String services = "";
        String spiller = "";
        // Collects the IDs of APPLICATION-type items, joined by commas: items [APPLICATION a,
        // THEME t, APPLICATION b] give 'a,b'. spiller is empty before the first ID, so no leading
        // comma appears.
        if (transaction.getDetail().has("items")) {
            Iterator<JSONObject> iterator = transaction.getDetail().getJSONArray("items").iterator();
            while (iterator.hasNext()) {
                JSONObject json = iterator.next();
                if (json == null) {
                    continue;
                }
                if (json.has("serviceID") && json.has("serviceType") && ServiceType.APPLICATION.name().equals(json.getString("serviceType"))) {
                    services += spiller + json.getString("serviceID");
                    spiller = ",";
                }
            }
        }
        // Only COMPLETED, compared ignoring case, exposes the collected services and approves
        // them.
        if (PaymentStatus.COMPLETED.name().equalsIgnoreCase(transaction.getResponseText())) {
            action.getRequestParams().put("serviceID", services);
            params.put("serviceID", services);
            updateServiceStatus(information.getOrganId(), services);
        } else {
            // Any other outcome unregisters the collected services from the firm and returns null,
            // so no firm is handed on.
            if (StringUtils.hasLength(transaction.getPayeerID()) && StringUtils.hasLength(services)) {
                serviceBO.unregisterService(information, CollectionUtils.asList(services.split(",")));
            }
            return null;
        }
        return information;
    }

    /**
     * Does nothing for an empty list or for a firm without a service record.
     */
    private void updateServiceStatus(final String organID, final String services) {
        if (StringUtils.hasLength(services)) {
            FirmService firmService = serviceBO.loadByOrgId(organID);
            if (firmService != null) {
                String[] serviceIDs = services.split(",");
                for (String serviceID : serviceIDs) {
                    // A probe schedule holding only the service ID is passed to indexOf, so a
                    // match depends on PaymentSchedule.equals comparing service IDs. IDs with no
                    // matching schedule are skipped.
                    PaymentSchedule schedule = new PaymentSchedule();
                    schedule.setServiceID(serviceID);
                    int index = firmService.getServiceOptions().indexOf(schedule);
                    if (index >= 0) {
                        firmService.getServiceOptions().get(index).setStatus(PaymentStatus.APPROVED.name());
                    }
                }
                // The firm service is saved once after the loop, even when no ID matched.
                serviceBO.update(firmService.getUuid(), firmService);
            }
        }
    }

}
