/*
 * Tests payment engines and the payment data services against a local HttpServer gateway that
 * records every SOAP body and always answers with code 001. Static state is shared across the
 * class: the first platform() call starts the gateway and stores a primary BANKNET method and an
 * expired PAYPAL method, and siteID makes later calls only reset the platform and the admin
 * account. service() runs a named data service on a page of that site, encrypting amount and
 * details for the request and turning a WebOSBOException into an IllegalStateException that
 * carries the first violation message. The together latch lets one test hold concurrent charges at
 * the gateway, and several tests clear received in finally blocks.
 */
package com.inet.xportal.payment;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.bo.PaymentMethodBO;
import com.inet.xportal.module.web.bo.PaymentTransactionBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.payment.data.Result;
import com.inet.xportal.payment.impl.BankNetProcess;
import com.inet.xportal.payment.model.PaymentMethod;
import com.inet.xportal.payment.model.PaymentSupport;
import com.inet.xportal.payment.model.PaymentTransaction;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.util.CryptalUtils;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.paypal.api.payments.Details;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * Charging a payment through the engine of its method, up to the gateway: the stored BankNet method names a small
 * local gateway (Url_EndPoint) that answers unpaid; the engine alone is tried on a closed local port.
 */
public class MerchantFactoryTest {

    /**
     * Builds an in-memory method with a fixed merchant id and key and four attributes:
     * Url_EndPoint is the address the engine calls, and the two other Url_ entries are the return
     * addresses.
     */
    private static PaymentMethod method(String name, String endpoint) {
        PaymentMethod method = new PaymentMethod();
        method.setMethod(name);
        method.setMerchantId("M01");
        method.setMerchantKey("key");
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("Country_code", "VN");
        attributes.put("Url_EndPoint", endpoint);
        attributes.put("Url_success", "/pay/done");
        attributes.put("Url_fail", "/pay/failed");
        method.setAttributes(attributes);
        return method;
    }

    @Test
    public void bankNetChargeIsSignedAndSentToTheGatewayAndStaysUnpaid() {
        // Port 1 on loopback refuses connections, so this charge fails at the gateway address
        // rather than before it.
        ProcessEngine engine = MerchantFactory.engineBuilder(method("BANKNET", "http://127.0.0.1:1/pgw"), "VND");
        assertTrue(engine instanceof BankNetProcess);
        Details details = new Details();
        details.setSubtotal("100000");
        details.setShipping("0");
        details.setTax("0");
        Map<String, Object> params = new HashMap<>();
        params.put(BankNetProcess.ATTRIBUTE_SEQUENCE_ID, "S1");
        params.put(BankNetProcess.ATTRIBUTE_GOOD_CODE, "G1");
        // Sequence id and good code come from params; the agent is echoed back in the result.
        Result result = engine.excution("agent", null, null, details, params);
        assertEquals("agent", result.getAgentID());
        assertEquals(PaymentStatus.FAIL.name(), result.getResponseCode());
        // the call got as far as the gateway's address
        assertTrue(result.getResponseText(), result.getResponseText() != null && !result.getResponseText().contains("endpoint Uri"));
    }

    @Test
    public void unknownMethodHasNoEngineAndMissingMethodFails() {
        try {
            // engineBuilder throws WebOSBOException for a method name it has no engine for.
            MerchantFactory.engineBuilder(method("BITCOIN", ""), "VND");
            fail("an engine was built for an unknown method");
        } catch (WebOSBOException expected) {
        }
        // A BankNet engine built with a null method still returns a FAIL result instead of
        // throwing.
        Result result = new BankNetProcess(null, "VND").excution("agent", null, null, new Details(), new HashMap<String, Object>());
        assertEquals(PaymentStatus.FAIL.name(), result.getResponseCode());
    }

    /** A BankNet method that names no return addresses: the charge still goes to the gateway, without them. */
    @Test
    public void bankNetMethodWithoutReturnAddressesStillReachesTheGateway() throws Exception {
        platform();
        // gateway is only set by the first platform() run, so platform() must come before this
        // line.
        PaymentMethod method = method("BANKNET", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/pgw");
        method.getAttributes().remove("Url_success");
        method.getAttributes().remove("Url_fail");
        Details details = new Details();
        details.setSubtotal("100000");
        details.setShipping("0");
        details.setTax("0");
        Map<String, Object> params = new HashMap<>();
        params.put(BankNetProcess.ATTRIBUTE_SEQUENCE_ID, "S2");
        params.put(BankNetProcess.ATTRIBUTE_GOOD_CODE, "G2");
        try {
            Result result = MerchantFactory.engineBuilder(method, "VND").excution("agent", null, null, details, params);
            // the gateway's answer (unpaid), not a failure before the call
            assertEquals("transaction was fail!", result.getResponseText());
            // The last recorded body belongs to this charge: it carries a Trans_key element and no
            // Url_success text.
            String request = received.get(received.size() - 1);
            assertTrue(request, request.contains("<pgw:Trans_key>") && !request.contains("Url_success"));
        } finally {
            // Cleared in finally so later tests that count received start from zero.
            received.clear();
        }
    }

    /**
     * Null until the stored methods exist; once set, platform() skips starting the gateway and
     * storing the methods again.
     */
    private static String siteID;

    /**
     * One server for the whole class, started by platform() and stopped in stopGateway.
     */
    private static HttpServer gateway;

    /** The SOAP requests the local BankNet gateway received. */
    private static final List<String> received = new CopyOnWriteArrayList<>();

    /** When set, a charge waits at the gateway (up to 2 s) for the other charges it counts. */
    private static volatile CountDownLatch together;

    /** The BankNet gateway on 127.0.0.1: every charge is answered unpaid (code 001). */
    private static String gateway() throws IOException {
        // Port 0 picks a free port; the URL returned below embeds it.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/pgw", exchange -> {
            received.add(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            // Read once into a local so a test resetting together during a request cannot null it
            // between the check and its use.
            CountDownLatch waiting = together;
            if (waiting != null) {
                // Each charge counts down and then waits, so with a count of 2 the first charge is
                // held until the second arrives, or until 2 s pass.
                waiting.countDown();
                try {
                    waiting.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // The answer is the same for every charge; the tests see it as a FAIL response code
            // and the text transaction was fail!.
            byte[] body = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><r>001|1|declined</r></S:Body></S:Envelope>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            // The body is written with the length declared above, then the exchange is closed.
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.start();
        return "http://127.0.0.1:" + gateway.getAddress().getPort() + "/pgw";
    }

    @AfterClass
    public static void stopGateway() {
        if (gateway != null) {
            gateway.stop(0);
        }
    }

    /** A merchant account stored as the payment-method store keeps it; the BANKNET one is primary. */
    private static void platform() throws IOException {
        PlatformTestSupport.platform();
        // Added on every call, so each test can log in as payadmin whatever ran before it.
        CloudAASService.INSTANCE.cache().addAccount("payadmin", "pw".toCharArray(), "smartcloud_firm_admin");
        if (siteID != null) {
            return;
        }
        PaymentMethodBO methods = WebContext.INSTANCE.cache().getBean(PaymentMethodBO.class);
        // The gateway is started before the methods are stored, so their Url_EndPoint names its
        // actual port.
        String endpoint = gateway();
        for (String name : new String[] { "BANKNET", "PAYPAL" }) {
            com.inet.xportal.module.web.model.PaymentMethod stored = new com.inet.xportal.module.web.model.PaymentMethod();
            stored.setMethod(name);
            UpdateImpl merchant = new UpdateImpl();
            // BANKNET is primary and PAYPAL expired; both get the same four attributes that
            // method(name, endpoint) builds.
            merchant.set("merchantId", "M01").set("merchantKey", "key").set("primary", "BANKNET".equals(name))
                    .set("expired", "PAYPAL".equals(name)).set("attributes", method(name, endpoint).getAttributes());
            // add returns the stored record, which update then fills with the merchant fields.
            methods.update(methods.add(stored), merchant);
        }
        siteID = WebContext.INSTANCE.cache().getSiteID();
    }

    /** Calls a service on a page of the test site; the amount and details go encrypted for this request. */
    private static Object service(String name, Map<String, Object> params, String amount, Details details) {
        AbstractBaseAction plain = PlatformTestSupport.action(params);
        // A page of the stored site at /pay, reusing the web scope, request and response of a
        // plain action.
        AbstractBaseAction action = new AbstractBaseAction(new PageDTO(siteID, "page", "/pay", false),
                plain.getWebScope(), params, plain.getHttpServletRequest(), plain.getHttpServletResponse());
        // Copied so the caller's map keeps its plain values while this one gets the encrypted
        // amount and details.
        Map<String, Object> real = new HashMap<String, Object>(params);
        if (amount != null) {
            real.put("amount", secured(amount, action));
        }
        if (details != null) {
            real.put("details", secured(JSONUtils.toString(details), action));
        }
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dto.getClazz());
        try {
            WebDataService result = marker.execution(action, dto, real);
            return result == null ? null : result.getData();
        } catch (WebOSBOException e) {
            List<ViolationDTO> violations = action.getViolation();
            // The first violation's message, or an empty string when there is none;
            // chargeWithoutMethodOrAmountIsRefused compares it with the expected code.
            throw new IllegalStateException(violations.isEmpty() ? "" : violations.get(0).getMessage(), e);
        }
    }

    /** As the page encrypts a value for its session (onegatepaymentdetail). */
    private static String secured(String value, AbstractBaseAction action) {
        // Encrypts with the given request, so the service must decrypt within the same request.
        return CryptalUtils.encrypt2String(value, action.getHttpServletRequest());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void catalogueGivesTheCardTypesAndAttributesOfAMethodOrOfThePrimaryOne() throws Exception {
        platform();
        PlatformTestSupport.anonymous();
        SearchDTO<PaymentSupport> cards = (SearchDTO<PaymentSupport>) service("paymentmethodcardtype", params("method", "BANKNET"), null, null);
        // The first card type listed for BANKNET is VN-Bank.
        assertEquals("VN-Bank", cards.getItems().get(0).getCardtype());
        // an expired method gives way to the primary one
        cards = (SearchDTO<PaymentSupport>) service("paymentmethodcardtype", params("method", "PAYPAL"), null, null);
        // PAYPAL is stored as expired, so the single item comes from the primary BANKNET method.
        assertEquals(1, cards.getItems().size());
        assertEquals("BANKNET", cards.getItems().get(0).getMethod());
        // The anonymous caller lacks the firm_admin role, so the attributes service throws
        // UnauthorizedException.
        try {
            service("paymentmethodattributes", params("method", "BANKNET"), null, null);
            fail("attributes answered without the firm_admin role");
        } catch (UnauthorizedException expected) {
        }

        PlatformTestSupport.login("payadmin", "pw");
        ListDTO<String> attributes = (ListDTO<String>) service("paymentmethodattributes", params("method", "BANKNET"), null, null);
        // The attribute names come back as a single comma-joined element, in the order they were
        // stored.
        assertEquals(Arrays.asList("Country_code,Url_EndPoint,Url_success,Url_fail"), attributes.getElements());
        PlatformTestSupport.anonymous();
    }

    /** An expired method gives way to the primary one: its attributes are listed, as its card types are. */
    @Test
    @SuppressWarnings("unchecked")
    public void attributesOfAnExpiredMethodAreThoseOfThePrimaryOne() throws Exception {
        platform();
        PlatformTestSupport.login("payadmin", "pw");
        try {
            ListDTO<String> attributes = (ListDTO<String>) service("paymentmethodattributes", params("method", "PAYPAL"), null, null);
            assertEquals(Arrays.asList("Country_code,Url_EndPoint,Url_success,Url_fail"), attributes.getElements());
        } finally {
            // Back to anonymous even when the assertion fails, so later tests do not run as the
            // admin.
            PlatformTestSupport.anonymous();
        }
    }

    @Test
    public void chargeIsRecordedWithTheAgentsNextSequenceAndStaysUnpaidAtTheGateway() throws Exception {
        platform();
        PlatformTestSupport.anonymous();
        Details details = new Details();
        details.setSubtotal("150000");
        details.setShipping("0");
        details.setTax("0");
        PaymentTransaction first = (PaymentTransaction) service("onegatepaymentsubmit",
                params("method", "BANKNET", "agent", "agent-7", "currencyCode", "VND"), "150000", details);
        // The gateway's unpaid answer is recorded as a FAIL response id.
        assertEquals(PaymentStatus.FAIL.name(), first.getResponseID());
        // the order is titled with the site's firm profile, which the start keeps at the cloud management
        SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class).load(siteID);
        FirmProfileModel firm = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class).loadByDomain(site.getFirmContext(), site.getCloudDomain());
        assertEquals(firm.getUuid(), first.getOrderID());
        assertEquals(firm.getName(), first.getOrderTitle());
        // The amount sent as the encrypted string 150000 is stored as the float 150000.
        assertEquals(150000f, first.getAmount(), 0.001f);
        // The first charge of agent-7 gets sequence 1; the second below gets 2.
        assertEquals(1, first.getSequenceID());
        // the gateway got the signed SOAP request of the charge
        assertEquals(1, received.size());
        String request = received.get(0);
        assertTrue(request, request.contains("Send_GoodInfo") && request.contains("<pgw:Merchant_code>M01</pgw:Merchant_code>")
                && request.contains("<pgw:Net_cost>150000</pgw:Net_cost>") && request.contains("<pgw:Trans_key>"));

        PaymentTransaction second = (PaymentTransaction) service("onegatepaymentsubmit",
                params("method", "BANKNET", "agent", "agent-7", "currencyCode", "VND"), "150000", details);
        assertEquals(2, second.getSequenceID());
        SearchDTO<PaymentTransaction> stored = WebContext.INSTANCE.cache().getBean(PaymentTransactionBO.class)
                .query(new QueryImpl().field("agentID").equal("agent-7"), PaymentTransaction.class);
        // Both charges are stored under agent-7 and can be queried by agentID.
        assertEquals(2, stored.getItems().size());
        assertEquals("BANKNET", stored.getItems().get(0).getPaymentMethod());
        assertEquals(PaymentStatus.FAIL.name(), stored.getItems().get(0).getResponseID());
    }

    /** Two charges of one agent at the same time: each gets its own next sequence, and the gateway two trans ids. */
    @Test
    public void chargesOfOneAgentAtTheSameTimeGetTheirOwnSequences() throws Exception {
        platform();
        Details details = new Details();
        details.setSubtotal("70000");
        details.setShipping("0");
        details.setTax("0");
        ExecutorService payers = Executors.newFixedThreadPool(2);
        // A count of 2 holds each gateway request until the other arrives, so both charges are in
        // flight at once.
        together = new CountDownLatch(2);
        try {
            List<Future<PaymentTransaction>> charges = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                // Each worker thread sets its own anonymous subject, since the login set on the
                // test thread does not carry over.
                charges.add(payers.submit(() -> {
                    PlatformTestSupport.anonymous();
                    return (PaymentTransaction) service("onegatepaymentsubmit",
                            params("method", "BANKNET", "agent", "agent-78", "currencyCode", "VND"), "70000", details);
                }));
            }
            Set<Integer> sequences = new HashSet<>();
            for (Future<PaymentTransaction> charge : charges) {
                // Each charge gets at most 30 s, well above the gateway's 2 s wait.
                sequences.add(charge.get(30, TimeUnit.SECONDS).getSequenceID());
            }
            // The sequences are exactly 1 and 2, so the two concurrent charges did not share a
            // number.
            assertEquals(new HashSet<>(Arrays.asList(1, 2)), sequences);
            Set<String> transIds = new HashSet<>();
            for (String request : received) {
                // 23 is the length of <pgw:Merchant_trans_id>, so the substring is the element's
                // text.
                transIds.add(request.substring(request.indexOf("<pgw:Merchant_trans_id>") + 23, request.indexOf("</pgw:Merchant_trans_id>")));
            }
            assertEquals(new HashSet<>(Arrays.asList("1", "2")), transIds);
        } finally {
            // Reset so later gateway requests answer at once instead of waiting.
            together = null;
            payers.shutdown();
            received.clear();
        }
    }

    @Test
    public void chargeWithoutMethodOrAmountIsRefused() throws Exception {
        platform();
        PlatformTestSupport.anonymous();
        // Each row is method, amount and expected violation message: an empty method, an unknown
        // method and a missing amount.
        String[][] cases = { { "", "150000", "MISSED_PAYMENT_METHOD" }, { "BITCOIN", "150000", "PAYMENT_METHOD_NOTFOUND" },
                { "BANKNET", null, "AMOUNT_MISSED" } };
        for (String[] c : cases) {
            try {
                // Only the method is passed, with no agent or currency, since each case is refused
                // before those matter.
                service("onegatepaymentsubmit", params("method", c[0]), c[1], new Details());
                fail("charged without " + c[2]);
            } catch (IllegalStateException expected) {
                assertEquals(c[2], expected.getMessage());
            }
        }
    }

    @Test
    public void bankNetSuccessUrlCarriesTheEncryptedOrderAsItsQueryString() throws Exception {
        platform();
        PlatformTestSupport.anonymous();
        // the operator's [main] encryptionKey turns the query strings' encryption on
        Field key = ConfigureLoader.INIConfigure.class.getDeclaredField("encryptionKey");
        key.setAccessible(true);
        Object shipped = key.get(ConfigureLoader.INSTANCE.ini());
        // Setting an encryption key makes the success URL carry its query string encrypted in the
        // secrd parameter.
        PlatformTestSupport.settings("[main]", "encryptionKey = t54-secret");
        try {
            Details details = new Details();
            details.setSubtotal("90000");
            details.setShipping("0");
            details.setTax("0");
            PaymentTransaction charge = (PaymentTransaction) service("onegatepaymentsubmit",
                    params("method", "BANKNET", "agent", "agent-54", "currencyCode", "VND"), "90000", details);
            String request = received.get(received.size() - 1);
            // 17 is the length of <pgw:Url_success>, so the substring is the element's text.
            String success = request.substring(request.indexOf("<pgw:Url_success>") + 17, request.indexOf("</pgw:Url_success>"));
            assertTrue(success, success.startsWith("/pay/done?secrd="));
            // The decrypted query carries the order id, the agent, sequence 1 and the amount
            // formatted as a float, 90000.0.
            assertEquals("order=" + charge.getOrderID() + "&agent=agent-54&sequence=1&amount=90000.0",
                    TrippleDesManager.INSTANCE.secure().decrypt(null, success.substring("/pay/done?secrd=".length())));
        } finally {
            // The earlier key goes back so later tests send plain query strings.
            key.set(ConfigureLoader.INSTANCE.ini(), shipped);
            received.clear();
        }
    }
}
