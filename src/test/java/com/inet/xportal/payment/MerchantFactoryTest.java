package com.inet.xportal.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.payment.data.Result;
import com.inet.xportal.payment.impl.BankNetProcess;
import com.inet.xportal.payment.model.PaymentMethod;
import com.inet.xportal.web.exception.WebOSBOException;
import com.paypal.api.payments.Details;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Charging a payment through the engine of its method, up to the gateway: no BankNet gateway can be had here, so
 * the charge ends unpaid at the gateway's address (a closed local port).
 */
public class MerchantFactoryTest {

    private static PaymentMethod method(String name, String endpoint) {
        PaymentMethod method = new PaymentMethod();
        method.setMethod(name);
        method.setMerchantId("M01");
        method.setMerchantKey("key");
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("Country_code", "VN");
        attributes.put("Url_EndPoint", endpoint);
        method.setAttributes(attributes);
        return method;
    }

    @Test
    public void bankNetChargeIsSignedAndSentToTheGatewayAndStaysUnpaid() {
        ProcessEngine engine = MerchantFactory.engineBuilder(method("BANKNET", "http://127.0.0.1:1/pgw"), "VND");
        assertTrue(engine instanceof BankNetProcess);
        Details details = new Details();
        details.setSubtotal("100000");
        details.setShipping("0");
        details.setTax("0");
        Map<String, Object> params = new HashMap<>();
        params.put(BankNetProcess.ATTRIBUTE_SEQUENCE_ID, "S1");
        params.put(BankNetProcess.ATTRIBUTE_GOOD_CODE, "G1");
        Result result = engine.excution("agent", null, null, details, params);
        assertEquals("agent", result.getAgentID());
        assertEquals(PaymentStatus.FAIL.name(), result.getResponseCode());
        // the call got as far as the gateway's address
        assertTrue(result.getResponseText(), result.getResponseText() != null && !result.getResponseText().contains("endpoint Uri"));
    }

    @Test
    public void unknownMethodHasNoEngineAndMissingMethodFails() {
        try {
            MerchantFactory.engineBuilder(method("BITCOIN", ""), "VND");
            fail("an engine was built for an unknown method");
        } catch (WebOSBOException expected) {
        }
        Result result = new BankNetProcess(null, "VND").excution("agent", null, null, new Details(), new HashMap<String, Object>());
        assertEquals(PaymentStatus.FAIL.name(), result.getResponseCode());
    }
}
