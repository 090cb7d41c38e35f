/*
 * Stores configured payment methods in the "payment-method" collection and finds them either by
 * method code or as the one currently in use.
 */
package com.inet.xportal.payment.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.payment.model.PaymentMethod;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "PaymentMethodBO")
public class PaymentMethodBO extends MagicContentBO<PaymentMethod> {
    @Inject
    protected PaymentMethodBO(MagicContentBF bf) {
        super(bf, "payment-method");
    }

    @Override
    public String add(PaymentMethod insurance) throws WebOSBOException {
        return super.add(insurance, new String[] { "method" });
    }

    public PaymentMethod loadByMethod(String method) throws WebOSBOException {
        return super.load((QueryImpl) new QueryImpl().field("method").equal(method));
    }

    public void removeByMethod(String insuranceID) throws WebOSBOException {
        super.remove((QueryImpl) new QueryImpl().field("method").equal(insuranceID));
    }

    @Override
    protected Class<PaymentMethod> getClassConvetor() {
        return PaymentMethod.class;
    }

    /**
     * Find the active payment method
     */
    public PaymentMethod paymentUsed() throws WebOSBOException {
        // Reads every stored method and returns the first one, in query order, that is primary and
        // not expired. With two unexpired primaries the earlier one wins. Null comes back when the
        // query yields nothing or no entry qualifies.
        SearchDTO<PaymentMethod> dto = query();
        if (dto != null && dto.getTotal() > 0) {
            for (PaymentMethod method : dto.getItems()) {
                if (method.isPrimary()) {
                    if (!method.isExpired()) {
                        return method;
                    }
                }
            }
        }

        return null;
    }
}
