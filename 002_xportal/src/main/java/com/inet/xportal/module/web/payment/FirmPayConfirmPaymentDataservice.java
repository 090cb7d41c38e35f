/*
 * Confirms a payment and answers with the payer firm's home URL, or with an empty string. The
 * transaction from the "transaction" parameter is loaded and its payer ID matched to a firm. For a
 * COMPLETED transaction, the transaction detail is applied to the firm's service through
 * paymentConfirm. Both the service and the firm are saved only when that call returns true, and
 * the home URL is resolved either way. Transactions with an APPROVED or any other status change
 * nothing. The transaction itself is never deleted here.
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
import com.inet.xportal.nosql.web.discovery.DiscoveryMethodDataservice;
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

@Named("firmpayconfirmservice")
@XPortalDataService(description = "Firm Confirm Payment service")
public class FirmPayConfirmPaymentDataservice extends DiscoveryMethodDataservice {

	@Inject
	private PaymentTransactionBO transationBO;
	@Inject
	private FirmInformationBO firmBO;
	@Inject
	private FirmServiceBO serviceBO;

	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> requestParams)
			throws WebOSBOException {

		// Stays empty on every early return, so an empty string signals that nothing was
		// confirmed.
		String urlCallback = "";

		final String transationID = XParamUtils.getString("transaction", requestParams);
		if (!StringUtils.hasLength(transationID)) {
			return new ObjectWebDataservice(urlCallback);
		}

		final PaymentTransaction transation = (PaymentTransaction) transationBO.load(transationID);
		if (transation == null) {
			return new ObjectWebDataservice(urlCallback);
		}

		// APPROVED returns before the firm is even loaded.
		if (PaymentStatus.APPROVED.name().equalsIgnoreCase(transation.getResponseText())) {
			return new ObjectWebDataservice(urlCallback);
		}

		// check if payeerID is as organizationID
		final FirmInformation firm = firmBO.loadByOrganId(transation.getPayeerID());
		if (firm == null) {
			return new ObjectWebDataservice(urlCallback);
		}

		// Statuses other than APPROVED and COMPLETED, such as a null response text, skip this
		// block and return the empty URL.
		if (PaymentStatus.COMPLETED.name().equalsIgnoreCase(transation.getResponseText())) {

			final FirmService firmService = serviceBO.loadByOrgId(firm.getOrganId());
			if (firmService != null) {
				// Both records are written back because paymentConfirm receives both and may
				// change either; a false result leaves them unsaved.
				if (serviceBO.paymentConfirm(firmService, firm, transation.getDetail())) {
					// The service is saved even when no FirmService exists, that case is skipped,
					// and the home URL is still built.
					serviceBO.update(firmService.getUuid(), firmService);

					firmBO.update(firm.getUuid(), firm);
				}
			}

			final ApplicationClusterBO clusterBO = WebContext.INSTANCE.cache().getBean(ApplicationClusterBO.class);
			// Uses the two-argument homeIndex with the collaboration context and the firm's own
			// URI prefix.
			urlCallback = clusterBO.homeIndex(ConfigureLoader.INSTANCE.serviceContext().collaborataion(), firm.getUriPrefix());
		}

		return new ObjectWebDataservice(urlCallback);
	}
}
