/*
 * Stores which card types each payment method accepts, one record per method and card-type pair,
 * in the "payment-support" collection. init copies MerchantFactory.cardTypes into it, and the
 * card-type endpoint reads it back through queryByMethod.
 */
package com.inet.xportal.payment.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.payment.MerchantFactory;
import com.inet.xportal.payment.model.PaymentSupport;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "PaymentSupportBO")
public class PaymentSupportBO extends MagicContentBO<PaymentSupport> implements BeanInitiateInvoke {
    @Inject
    protected PaymentSupportBO(MagicContentBF bf) {
        super(bf, "payment-support");
    }

    @Override
    public String add(PaymentSupport insurance) throws WebOSBOException {
        return super.add(insurance, new String[] { "method", "cardtype" });
    }

    public SearchDTO<PaymentSupport> queryByMethod(String method) throws WebOSBOException {
        // Returns every record whose method field equals the given code.
        return super.query((QueryImpl) new QueryImpl().field("method").equal(method));
    }

    public void removeByMethod(String insuranceID) throws WebOSBOException {
        super.remove((QueryImpl) new QueryImpl().field("method").equal(insuranceID));
    }

    @Override
    protected Class<PaymentSupport> getClassConvetor() {
        return PaymentSupport.class;
    }

    @Override
    public void init() {
        // With the current table this makes twelve add calls: seven Authorize.Net, four PayPal and
        // one BankNet card type. Google Checkout gets none because it has no cardTypes entry.
        for (String method : MerchantFactory.cardTypes.keySet()) {
            for (String card : MerchantFactory.cardTypes.get(method)) {
                PaymentSupport act = new PaymentSupport();
                act.setCardtype(card);
                act.setMethod(method);
                add(act);
            }
        }
    }

}
