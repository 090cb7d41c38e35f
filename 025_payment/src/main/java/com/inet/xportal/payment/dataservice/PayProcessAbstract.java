/*
 * Runs one payment request end to end; concrete endpoints must supply the order ID and title and
 * may override the builders and hooks. service validates the method, the optional card, the
 * encrypted amount and the currency, then builds the gateway engine. Under a per-agent lock it
 * reserves the next sequence number, charges through the engine, saves the transaction with the
 * gateway's answer and returns it. Validation failures add a ViolationDTO to the action and throw
 * WebOSBOException before anything is charged or saved. The params map is also written to: BankNet
 * payments hand back a callback_url in it.
 */
package com.inet.xportal.payment.dataservice;

import com.inet.xportal.payment.MerchantFactory;
import com.inet.xportal.payment.PaymentConstant;
import com.inet.xportal.payment.ProcessEngine;
import com.inet.xportal.module.web.bo.PaymentMethodBO;
import com.inet.xportal.module.web.bo.PaymentTransactionBO;
import com.inet.xportal.payment.data.CreditCard;
import com.inet.xportal.payment.data.Customer;
import com.inet.xportal.payment.data.Result;
import com.inet.xportal.payment.impl.BankNetProcess;
import com.inet.xportal.payment.model.PaymentMethod;
import com.inet.xportal.payment.model.PaymentTransaction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.CryptalUtils;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.paypal.api.payments.Details;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PayProcessAbstract extends DataServiceMarker {
    protected final static Logger logger = LoggerFactory.getLogger(PayProcessAbstract.class);

    @Inject
    private PaymentTransactionBO transationBO;

    @Inject
    private PaymentMethodBO paymentBO;

    /**
     * The default yields no customer, so engines receive null unless a subclass overrides this.
     */
    protected Customer customerBuilder(AbstractBaseAction baseAction, Map<String, Object> params) throws WebOSBOException {
        return null;
    }

    protected Details detailsBuilder(AbstractBaseAction baseAction, Map<String, Object> params) throws WebOSBOException {
        // The details parameter is an encrypted value that decrypts, using the current HTTP
        // request, into the engine's order Details. A missing one is a bad request.
        String details = XParamUtils.getString(PaymentConstant.PAYMENT_PARAM_DETAIL, params);
        if(!StringUtils.hasLength(details)) {
            logger.error("Detail is required with {} contact.", SecurityUtil.getPrincipal());
            baseAction.getViolation().add(new ViolationDTO("DETAILS", "DETAILS", 1, "DETAILS_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        return (Details) CryptalUtils.decrypt2Object(details, Details.class,
                baseAction.getHttpServletRequest());
    }

    protected float getAmount(AbstractBaseAction baseAction, Map<String, Object> params) throws WebOSBOException {
        String phase1 = XParamUtils.getString(PaymentConstant.PAYMENT_PARAM_AMOUNT, params);
        if (!StringUtils.hasLength(phase1)) {
            logger.error("The Amount is required with {} contact.", SecurityUtil.getPrincipal());
            baseAction.getViolation().add(new ViolationDTO("AMOUNT", "AMOUNT_MISSED", 1, "AMOUNT_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // The amount arrives encrypted and is decrypted with the current request. An empty
        // decryption result is reported below as AMOUNT_INVALIDATE.
        String amount = CryptalUtils.decrypt2String(phase1, baseAction.getHttpServletRequest());

        if (StringUtils.hasLength(amount)) {
            // The value is parsed as a float and passed through XParamUtils.precision with 2. A
            // non-numeric decrypted value makes Float.parseFloat throw NumberFormatException
            // instead of the WebOSBOException used in the other cases.
            return XParamUtils.precision(2, Float.parseFloat(amount));
        }

        logger.error("The Amount {} is invalidate.", phase1);
        baseAction.getViolation().add(new ViolationDTO("AMOUNT", "AMOUNT_INVALIDATE", 1, "AMOUNT_INVALIDATE"));
        throw new WebOSBOException("Bad request!");
    }

    /**
     * Subclasses supply the order identity stored on the transaction. Both methods are called
     * inside the per-agent lock, after the sequence number is read.
     */
    protected abstract String getOrderID(AbstractBaseAction baseAction, Map<String, Object> params) throws WebOSBOException;

    protected abstract String getOrderTitle(AbstractBaseAction baseAction, Map<String, Object> params) throws WebOSBOException;

    /**
     * Runs after validation but before the engine is built or a sequence is reserved, so throwing
     * here stops the payment with nothing saved.
     */
    protected void beforeProcess(AbstractBaseAction baseAction, Map<String, Object> params, CreditCard card,
            final String currencyCode, float amount) throws WebOSBOException {
    }

    /**
     * Runs after the transaction is saved, while the agent's lock is still held. An exception here
     * still leaves the saved record.
     */
    protected void afterProcess(AbstractBaseAction baseAction, Map<String, Object> params, PaymentTransaction transaction,
            CreditCard card, final String currencyCode, float amount) throws WebOSBOException {
    }

    /**
     * Payments are recorded under the agent parameter when it is given, otherwise under the
     * current site ID.
     */
    protected final String getAgentID(AbstractBaseAction baseAction, Map<String, Object> params) {
        String agref = XParamUtils.getString(PaymentConstant.PAYMENT_PARAM_AGENT, params);
        if (!StringUtils.hasLength(agref)) {
            agref = baseAction.getSiteID();
        }

        return agref;
    }

    protected PaymentMethod loadPaymentMethod(AbstractBaseAction baseAction, Map<String, Object> params)
            throws WebOSBOException {
        // Unlike the lookup endpoints, this neither skips expired methods nor falls back to
        // paymentUsed: an absent or unknown method code is a bad request.
        String methodCode = XParamUtils.getString(PaymentConstant.PAYMENT_PARAM_METHOD, params);

        PaymentMethod paymentMethod = null;
        if (StringUtils.hasLength(methodCode)) {
            paymentMethod = paymentBO.loadByMethod(methodCode);
            if (paymentMethod == null) {
                logger.error("Payment method {} is not found.", methodCode);
                baseAction.getViolation().add(
                        new ViolationDTO("PAYMENT_METHOD", "PAYMENT_METHOD_NOTFOUND", 1, "PAYMENT_METHOD_NOTFOUND"));
                throw new WebOSBOException("Bad request!");
            }
        } else {
            logger.error("Payment method is required.");
            baseAction.getViolation().add(
                    new ViolationDTO("PAYMENT_METHOD", "MISSED_PAYMENT_METHOD", 1, "MISSED_PAYMENT_METHOD"));
            throw new WebOSBOException("Bad request!");
        }

        return paymentMethod;
    }

    @Override
    protected final WebDataService service(AbstractBaseAction baseAction, Map<String, Object> params) throws WebOSBOException {
        PaymentMethod paymentMethod = loadPaymentMethod(baseAction, params);

        CreditCard card = null;
        // A card is built only when cardType is given. Without it, card stays null and the engine
        // is called with a null card.
        String cardType = XParamUtils.getString(PaymentConstant.PAYMENT_PARAM_CARDTYPE, params);
        if (StringUtils.hasLength(cardType)) {
            String cardNumber = XParamUtils.getString(PaymentConstant.PAYMENT_PARAM_CARDNUMBER, params);
            if (!StringUtils.hasLength(cardNumber)) {
                logger.error("Card Number is required.");
                baseAction.getViolation().add(
                        new ViolationDTO("CARD_NUMBER", "MISSED_CARD_NUMBER", 1, "MISSED_CARD_NUMBER"));
                throw new WebOSBOException("Bad request!");
            }

            // The expiration date must be a positive long. An absent value defaults to 0 and, like
            // any value of 0 or below, is rejected.
            long expiration = XParamUtils.getLong(PaymentConstant.PAYMENT_PARAM_EXPIRED, params, 0L);
            if (expiration <= 0) {
                logger.error("Card Expiration Date is required.");
                baseAction.getViolation().add(
                        new ViolationDTO("CARD_EXPIRATION_DATE", "MISSED_EXPIRATION_DATE", 1, "MISSED_EXPIRATION_DATE"));
                throw new WebOSBOException("Bad request!");
            }

            // Track data is optional and is copied onto the card as read.
            String track1 = XParamUtils.getString(PaymentConstant.PAYMENT_PARAM_TRACK1, params);
            String track2 = XParamUtils.getString(PaymentConstant.PAYMENT_PARAM_TRACK2, params);

            card = new CreditCard();
            card.setCardType(cardType);
            card.setCreditCardNumber(cardNumber);
            card.setTrack1(track1);
            card.setTrack2(track2);
            card.setExpirationDate(expiration);
        }

        // The amount is checked after the card, so a request with a card type but no card number
        // fails on the card before the amount is looked at.
        float amount = getAmount(baseAction, params);
        String currencyCode = XParamUtils.getString(PaymentConstant.PAYMENT_PARAM_CURRENCY, params);
        if(!StringUtils.hasLength(currencyCode)) {
            // Without a currency parameter the payment is made in USD.
            currencyCode = "USD";
        }
        
        // customized before processing
        beforeProcess(baseAction, params, card, currencyCode, amount);

        String agentID = getAgentID(baseAction, params);
        Map<String, Object> attributes = new HashMap<String, Object>();

        // Built before the lock, so an unsupported method code fails here, before any sequence is
        // reserved or record saved.
        ProcessEngine engine = MerchantFactory.engineBuilder(paymentMethod, currencyCode);

        // A zero or negative amount leaves the amount attribute out of the map, though the
        // transaction still records the amount.
        if(amount > 0) {
            attributes.put(ProcessEngine.ATTRIBUTE_AMOUNT, new BigDecimal(amount));
        }
        
        // Always true here because of the USD default.
        if (StringUtils.hasLength(currencyCode)) {
            attributes.put(ProcessEngine.ATTRIBUTE_CURRENCY_CODE, currencyCode);
        }
        
        // create record for payment transation: the payments of one agent go one at a time from reading
        // its last sequence until the record with the next one is saved, so no two get the same sequence
        synchronized (("payment-sequence:" + agentID).intern()) {
            // Wraps within six digits: a last sequence of 999999 gives 1000000, which becomes 0.
            int sequenceID = transationBO.findSequenceByAgent(agentID) + 1;
            if(sequenceID > 999999) {
                sequenceID = 0;
            }
            PaymentTransaction transaction = new PaymentTransaction();
            transaction.setAmount(amount);
            // Creation time in epoch milliseconds.
            transaction.setCreated(new Date().getTime());
            transaction.setCurrencyCode(currencyCode);
            transaction.setOrderID(getOrderID(baseAction, params));
            transaction.setOrderTitle(getOrderTitle(baseAction, params));
            transaction.setAgentID(agentID);
            transaction.setSequenceID(sequenceID);
            transaction.setPaymentMethod(paymentMethod.getMethod());
            transaction.setPaymentAction("payment");
        
            boolean isBankNet = false;
            if (engine instanceof BankNetProcess) {
                isBankNet = true;
                // The plain string passed to HttpRequestUtil.queryStringSecured is, for order O1,
                // agent A, sequence 5 and amount 12.5, order=O1&agent=A&sequence=5&amount=12.5.
                // The result is prefixed with '?'.
                String querystring = '?' + HttpRequestUtil.queryStringSecured(null, null, PaymentConstant.PAYMENT_PARAM_ORDER + '=' + transaction.getOrderID() + '&'
                        + PaymentConstant.PAYMENT_PARAM_AGENT + '=' + transaction.getAgentID() + '&' + PaymentConstant.PAYMENT_PARAM_SEQUENCE + '=' + transaction.getSequenceID() + '&' + PaymentConstant.PAYMENT_PARAM_AMOUNT + '=' + amount);
                // Only BankNet engines receive these keys, and the sequence goes in as a string.
                attributes.put("sequence_id", "" + sequenceID);
                attributes.put("querystring_code", querystring);
                attributes.put("good_code", transaction.getOrderID());
                attributes.put("xml_description", transaction.getOrderTitle());
            }

            // Details are built only now, inside the lock. If they are missing, the exception
            // leaves before add, so nothing has been saved.
            Result result = engine.excution(agentID, card, customerBuilder(baseAction, params),
                    detailsBuilder(baseAction, params), attributes);
            // The gateway's answer is copied onto the record. For BankNet the response text is
            // later handed back to the caller as callback_url in params.
            transaction.setTransactionId(result.getTransactionId());
            transaction.setResponseID(result.getResponseCode());
            transaction.setCodeID(result.getCode());
            transaction.setResponseText(result.getResponseText());
            // The record is saved whatever the gateway answered, and the identifier returned by
            // add becomes its uuid. Saving inside the lock lets the next read for this agent see
            // this sequence.
            transaction.setUuid(transationBO.add(transaction));
        
            // give value back
            if(isBankNet) {
                // assign querystring which front system required
                params.put("callback_url", transaction.getResponseText());
            }

            afterProcess(baseAction, params, transaction, card, currencyCode, amount);

            // The saved transaction, gateway codes included, is the endpoint's response.
            return new ObjectWebDataservice<PaymentTransaction>(transaction);
        }
    }
}
