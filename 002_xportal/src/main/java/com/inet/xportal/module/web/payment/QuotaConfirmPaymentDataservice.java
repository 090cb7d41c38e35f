/*
 * Credits a paid quota to a firm: the transaction amount is added to the firm's quotation, less
 * any pending deduction, and the firm record is saved through firmBO.
 */
package com.inet.xportal.module.web.payment;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("firmpayconfirmquota")
@XPortalDataService(description = "SMS Confirm Payment service")
public class QuotaConfirmPaymentDataservice extends ConfirmPaymentAbstraction {

    @Override
    protected WebDataService commited(FirmInformation information, PaymentTransaction transaction, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Example: quotation 100, amount 50 and deduction 20 give 130. A deduction of zero or less
        // is not subtracted.
        if (information.getAmountDeduction() > 0) {
            information.setAmountQuotation(information.getAmountQuotation() + transaction.getAmount() - information.getAmountDeduction());
        } else {
            information.setAmountQuotation(information.getAmountQuotation() + transaction.getAmount());
        }
        // The deduction is cleared before the update so the saved record carries zero, and the
        // same deduction is not taken again on a later payment.
        information.setAmountDeduction(0.0F);
        firmBO.update(information.getUuid(), information);
        return new ObjectWebDataservice("");
    }

}
