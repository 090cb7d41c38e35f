/*
 * Maps a payment method code to the gateway engine that processes it, and holds two static lookup
 * tables, card types and configuration attribute names, keyed by the same codes. engineBuilder is
 * called by the pay flow once per request. cardTypes seeds the stored card-type records, and
 * attributes is read directly by the attribute endpoint. Both maps are filled once in the static
 * block and are public and mutable.
 */
package com.inet.xportal.payment;

import com.inet.xportal.payment.impl.AuthorizeNetProcess;
import com.inet.xportal.payment.impl.BankNetProcess;
import com.inet.xportal.payment.impl.GoogleCheckoutProcess;
import com.inet.xportal.payment.impl.PaypalProcess;
import com.inet.xportal.payment.model.PaymentMethod;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;

public final class MerchantFactory {
    public final static String GOOGLE_CHECKOUT_METHOD = "GOOGLE_CHECKOUT";

    public final static String AUTHORIZE_NET_METHOD = "AUTHORIZE_NET";

    public final static String PAYPAL_METHOD = "PAYPAL";

    public final static String BANKNET_METHOD = "BANKNET";

    /**
     * Keys are the exact upper-case codes, so a lookup by a stored method name is case-sensitive,
     * unlike engineBuilder. GOOGLE_CHECKOUT has no entry in either map.
     */
    public static final Map<String, List<String>> cardTypes = new HashMap<String, List<String>>();

    public static final Map<String, List<String>> attributes = new HashMap<String, List<String>>();

    static {
        cardTypes.put(AUTHORIZE_NET_METHOD, CollectionUtils.asList(new String[] { "Visa",
                "MasterCard", "American Express", "Discover",
                "Diner's Club", "JCB",
                "Signature Debit Cards" }));
        cardTypes.put(PAYPAL_METHOD, CollectionUtils.asList(new String[] { "Visa",
                "MasterCard", "American Express", "Discover" }));
        
        cardTypes.put(BANKNET_METHOD, CollectionUtils.asList(new String[] { "VN-Bank" }));

        // Each value is a one-element list whose single string holds all the comma-separated
        // attribute names.
        attributes.put(PAYPAL_METHOD, CollectionUtils.asList(new String[] { "service_EndPoint,http_ConnectionTimeOut,http_Retry,http_ReadTimeOut,http_MaxConnection" }));
        attributes.put(BANKNET_METHOD, CollectionUtils.asList(new String[] { "Country_code,Url_EndPoint,Url_success,Url_fail" }));
    }

    public static ProcessEngine engineBuilder(final PaymentMethod method,
            final String currencyCode) throws WebOSBOException {
        // Matching ignores case, so "paypal" yields a PaypalProcess. A null method name matches
        // nothing, and the exception then reads "There is no [null] method engine supported."
        if (AUTHORIZE_NET_METHOD.equalsIgnoreCase(method.getMethod())) {
            return new AuthorizeNetProcess(method);
        } else if (GOOGLE_CHECKOUT_METHOD.equalsIgnoreCase(method.getMethod())) {
            return new GoogleCheckoutProcess(method, currencyCode);
        } else if (PAYPAL_METHOD.equalsIgnoreCase(method.getMethod())) {
            return new PaypalProcess(method, currencyCode);
       } else if (BANKNET_METHOD.equalsIgnoreCase(method.getMethod())) {
            return new BankNetProcess(method, currencyCode);
        }
        throw new WebOSBOException("There is no [" + method.getMethod() +"] method engine supported.");
    }
}
