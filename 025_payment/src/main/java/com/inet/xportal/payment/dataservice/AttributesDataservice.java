/*
 * Serves, to the $firm_admin role at payment/attributes, the configuration attribute names of one
 * payment method as a JSON list. It takes the method named in the request when that method is
 * found and not expired; otherwise it uses whatever paymentUsed returns. It then looks the
 * method's code up in MerchantFactory.attributes.
 */
package com.inet.xportal.payment.dataservice;

import com.inet.xportal.payment.MerchantFactory;
import com.inet.xportal.payment.PaymentConstant;
import com.inet.xportal.module.web.bo.PaymentMethodBO;
import com.inet.xportal.payment.model.PaymentMethod;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("paymentmethodattributes")
@XPortalDataService(description = "Payment service", roles = { "$firm_admin" })
@XPortalPageRequest(result = "json-xstream", uri = "payment/attributes")
public class AttributesDataservice extends DataServiceMarker {
    protected final static Logger logger = LoggerFactory.getLogger(AttributesDataservice.class);

    @Inject
    private PaymentMethodBO paymentBO;

    @Override
    protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> params) throws WebOSBOException {
        PaymentMethod paymentMethod = null;
        String methodCode = XParamUtils.getString(PaymentConstant.PAYMENT_PARAM_METHOD, params);
        if (StringUtils.hasLength(methodCode)) {
            paymentMethod = paymentBO.loadByMethod(methodCode);
            if (paymentMethod != null && paymentMethod.isExpired()) {
                paymentMethod = null;
            }
        }

        // Reached when no method was asked for, the named one was not found, or it is expired.
        if (paymentMethod == null) {
            paymentMethod = paymentBO.paymentUsed();
        }

        List<String> attributes = new ArrayList<String>();
        // The lookup is exact on the stored method code. No method, or a code without an entry
        // such as AUTHORIZE_NET, gives an empty list; PAYPAL gives a list holding one comma-joined
        // string.
        if (paymentMethod != null && MerchantFactory.attributes.containsKey(paymentMethod.getMethod())) {
            attributes.addAll(MerchantFactory.attributes.get(paymentMethod.getMethod()));
        }

        return new ListWebDataservice(attributes);
    }

}
