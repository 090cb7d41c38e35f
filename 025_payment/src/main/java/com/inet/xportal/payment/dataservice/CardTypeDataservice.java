/*
 * Serves at payment/cardtypes the card types stored for one payment method, wrapped as a SearchDTO
 * of card-type records. The method is resolved as in the attribute endpoint: the requested code if
 * it is found and unexpired, else paymentUsed. The annotation here lists no roles.
 */
package com.inet.xportal.payment.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.payment.PaymentConstant;
import com.inet.xportal.module.web.bo.PaymentMethodBO;
import com.inet.xportal.payment.bo.PaymentSupportBO;
import com.inet.xportal.payment.model.PaymentMethod;
import com.inet.xportal.payment.model.PaymentSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("paymentmethodcardtype")
@XPortalDataService(description = "Payment service")
@XPortalPageRequest(result = "json-xstream", uri = "payment/cardtypes")
public class CardTypeDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(CardTypeDataservice.class);

    @Inject
    private PaymentSupportBO cardBO;

    @Inject
    private PaymentMethodBO paymentBO;

    @Override
    protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> params) throws WebOSBOException {
        PaymentMethod paymentMethod = null;
        String methodCode = XParamUtils.getString(PaymentConstant.PAYMENT_PARAM_METHOD, params);
        logger.debug("The payment method is {}", methodCode);
        // An empty or absent method parameter skips the lookup and goes straight to the fallback.
        // An expired method is treated as not given rather than as an error.
        if (StringUtils.hasLength(methodCode)) {
            paymentMethod = paymentBO.loadByMethod(methodCode);
            if (paymentMethod != null && paymentMethod.isExpired()) {
                paymentMethod = null;
            }
        }

        if (paymentMethod == null) {
            paymentMethod = paymentBO.paymentUsed();
        }

        logger.debug("The payment found {}", paymentMethod);
        if (paymentMethod != null) {
            // Card types are queried by the resolved method's own stored code, not by the
            // requested text.
            return new ObjectWebDataservice<SearchDTO<PaymentSupport>>(cardBO.queryByMethod(paymentMethod.getMethod()));
        }

        // When no method resolves, an empty SearchDTO is returned rather than null, so the client
        // always gets an object.
        return new ObjectWebDataservice<SearchDTO<PaymentSupport>>(new SearchDTO<PaymentSupport>());
    }
}
