/*
 * Sends SMS through carrier providers to a local HTTP server on port 18931 that plays every
 * gateway: each request is recorded in a small queue and answered with a success reply, or a
 * refusal for one number. start() opens that server with a JSON context and a SOAP handler, boots
 * the test platform and logs in a firm admin. stop() tears both down after each test. A test
 * either calls the systemsmssend service, calls the SMSServiceProvider bean, or calls a provider's
 * send directly, then polls the queue to see what reached the gateway. Only the VHT test sets the
 * JVM proxy properties, and it clears them again.
 */
package com.inet.xportal.protocol.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.module.web.cache.SMSProviderManager;
import com.inet.xportal.module.web.model.NotifyProvider;
import com.inet.xportal.module.web.model.SMSProviderCfg;
import com.inet.xportal.module.web.plugin.SMSServiceProvider;
import com.inet.xportal.nosql.web.data.NotifyResult;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.sms.impl.BRVTVNPTProvider;
import com.inet.xportal.protocol.sms.impl.BThuanVNPTProvider;
import com.inet.xportal.protocol.sms.impl.DakLakVIETTELProvider;
import com.inet.xportal.protocol.sms.impl.HCMVNPTProvider;
import com.inet.xportal.protocol.sms.vht.VHTProvider;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.axis.components.net.TransportClientPropertiesFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The admin's test send (system/sms/send) through a carrier provider named by class, and the carrier providers found at
 * start-up: each posts its brand-name request to the gateway of META-INF/smsprovider.properties, here a local HTTP
 * server. The VHT gateway is fixed in its Axis locator: it is reached through the JVM's HTTP proxy setting, which
 * Axis honours, pointed at the same server.
 */
public class SmsSendTest {

    /**
     * Created anew for each test and stopped in stop(), so the fixed port is free again when the
     * next test's start() binds it.
     */
    private HttpServer gateway;

    /**
     * Handler threads add to this queue and tests take from it with a 10-second poll, so an
     * assertion waits for the request instead of racing the server thread. With room for 4, add
     * throws IllegalStateException once a test leaves more unread. JUnit makes a new instance per
     * test, so each test starts with an empty queue.
     */
    private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);

    /** SOAP gateways: the result element of the action carries 1, or 0 for the number 0900000000. */
    private final HttpHandler soap = exchange -> {
        String body;
        // The "\A" delimiter makes the Scanner hand back the whole stream as one token. An empty
        // body has no token at all, hence the "" fallback.
        try (InputStream in = exchange.getRequestBody(); Scanner read = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            body = read.hasNext() ? read.next() : "";
        }
        // String.valueOf turns a missing SOAPAction header into the text "null" rather than
        // failing, and the quotes some clients put around the action are dropped.
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        // Only the operation name is kept: "urn:sendSms" is cut after its last colon to "sendSms",
        // and "a/b/SendBrandSms" after its last slash to "SendBrandSms". Without either separator,
        // lastIndexOf gives -1, and -1 + 1 keeps the whole string.
        action = action.substring(action.lastIndexOf(action.startsWith("urn:") ? ':' : '/') + 1);
        // Recorded as "path action body", which is the prefix the tests match, for example
        // "/bsmsws.asmx SendBrandSms ...".
        requests.add(exchange.getRequestURI().getPath() + " " + action + " " + body);
        // Each client expects its own response element. For example, "wsCpMt" gets
        // "wsCpMtResponse", "sendSms" gets "sendSmsResponse", and "SendBrandSms" gets
        // "SendBrandSmsResult", because its capital S fails the startsWith("send") check.
        String tag = action.equals("wsCpMt") ? "wsCpMtResponse" : action.startsWith("send") ? action + "Response" : action + "Result";
        // The check matches the substring, so the refused number is caught both in local form
        // 0900000000 and in 84 form 84900000000.
        String value = body.contains("900000000") ? "0" : "1";
        // Answers to send* operations wrap the value in a return element. Every other operation
        // carries the bare value inside its result element.
        byte[] answer = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><r:" + tag
                + " xmlns:r=\"http://core.ws.brandname.tuankiet.com\">" + (action.startsWith("send") ? "<r:return>" + value + "</r:return>" : value)
                + "</r:" + tag + "></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    };

    @Before
    public void start() throws Exception {
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 18931), 0);
        // HttpServer routes each request to the context with the longest matching path prefix, so
        // this JSON gateway takes /smsmarketing/api and the "/" context below takes everything
        // else. It answers ERROR 0 whatever the body holds.
        gateway.createContext("/smsmarketing/api", exchange -> {
            try (InputStream in = exchange.getRequestBody(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                requests.add(body.hasNext() ? body.next() : "");
            }
            byte[] answer = "{\"RPLY\":{\"ERROR\":\"0\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        gateway.createContext("/", soap);
        gateway.start();
        PlatformTestSupport.platform();
        // The account and its smartcloud_firm_admin role must exist in the account cache before
        // the login on the next line can authenticate it.
        CloudAASService.INSTANCE.cache().addAccount("smsadmin", "smsadmin-secret".toCharArray(), "smartcloud_firm_admin");
        PlatformTestSupport.login("smsadmin", "smsadmin-secret");
    }

    @After
    public void stop() {
        gateway.stop(0);
        // Resets the security subject, so a later test does not inherit this admin login.
        PlatformTestSupport.anonymous();
    }

    /**
     * Returns a fresh mutable map, so a caller can remove entries, as the failure test does with
     * msg. The phone is given in local 0 form; the VINA test expects it to reach the gateway as
     * 84912345678.
     */
    private static Map<String, Object> sms(String provider) {
        Map<String, Object> params = new HashMap<>();
        params.put("provider", provider);
        params.put("code", "apipass");
        params.put("account", "apiuser");
        params.put("brand", "INET");
        params.put("phones", "0912345678");
        params.put("msg", "your code is 1234");
        return params;
    }

    @Test
    public void vinaPhoneProviderPostsTheMessageToItsGateway() throws Exception {
        assertEquals("SUCCESS", PlatformTestSupport.service("systemsmssend", sms("com.inet.xportal.protocol.sms.impl.VINAProvider")));
        String request = requests.poll(10, TimeUnit.SECONDS);
        // CONTRACTID C1 is not among the parameters sms() builds, so its presence shows that the
        // provider adds values of its own to the request.
        assertTrue(request, request.contains("\"MOBILELIST\":\"84912345678\"") && request.contains("your code is 1234")
                && request.contains("\"APIUSER\":\"apiuser\"") && request.contains("\"CONTRACTID\":\"C1\""));
    }

    @Test
    public void sendFailsForAClassThatIsNoSmsServiceOrAMissingValue() {
        // One call names a class that is no SMS service, the other drops msg; both must answer
        // FAIL. The empty queue afterwards shows that neither call reached the gateway.
        assertEquals("FAIL", PlatformTestSupport.service("systemsmssend", sms("java.lang.String")));
        Map<String, Object> params = sms("com.inet.xportal.protocol.sms.impl.VINAProvider");
        params.remove("msg");
        assertEquals("FAIL", PlatformTestSupport.service("systemsmssend", params));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void carrierProvidersAreFoundAtStartAndSendThroughTheirGateway() throws Exception {
        // Each of the ten names must be registered in the provider cache at start-up. A delta of 0
        // makes the price check exact at 550.
        for (String name : Arrays.asList("BDinhAnNhonVIETTELProvider", "BDinhVINAProvider", "BRVTVNPTProvider", "BThuanVNPTProvider",
                "DakLakVIETTELProvider", "DakLakVNPTSMSProvider", "HCMVNPTSMSProvider", "VINAProvider", "VLongVINAProvider", "VHTSMSProvider")) {
            NotifyProvider provider = SMSProviderManager.INSTANCE.provider().getItem(name);
            assertEquals(name, 550f, provider.getPrice(), 0f);
        }
        SMSProviderCfg cfg = new SMSProviderCfg();
        cfg.setProviderID("HCMVNPTSMSProvider");
        cfg.setAccount("hcmuser");
        cfg.setCode("hcmpass");
        cfg.setBrand("INET");
        AckMessageImpl ack = new AckMessageImpl();
        ack.setAlias(new LinkedHashSet<>(Collections.singletonList("0912345678")));
        ack.setMessage(new HashMap<>(Collections.singletonMap("content", "Meeting at 9")));

        // The bean picks the provider from cfg's provider id; the null argument is passed through
        // as the test leaves it.
        NotifyResult result = WebContext.INSTANCE.cache().getBean(SMSServiceProvider.class).send(cfg, null, "en", ack);
        // The provider's message carries a leading space, and the same " Meeting at 9" shows up
        // inside the request's message element below.
        assertEquals(" Meeting at 9", result.getMessage());
        assertTrue(result.getErrorMsg().isEmpty());
        String request = requests.poll(10, TimeUnit.SECONDS);
        // The SOAP handler answers SendBrandSms with a SendBrandSmsResult of 1, which is why the
        // result carries no error.
        assertTrue(request, request.startsWith("/bsmsws.asmx SendBrandSms ") && request.contains("<username>hcmuser</username>")
                && request.contains("<password>hcmpass</password>") && request.contains("<phonenumber>0912345678</phonenumber>")
                && request.contains("<message> Meeting at 9</message>") && request.contains("<brandname>INET</brandname>")
                && request.contains("<loaitin>1</loaitin>"));
    }

    @Test
    public void viettelSendsEachNumberIn84FormAndCountsTheGatewaysAnswers() throws Exception {
        // an accepted number counts 1, a refused one -1
        assertEquals(0, new DakLakVIETTELProvider().send("vtpass", "vtuser", "CP1", "0912 345 678,0900000000", "hello"));
        // Worked trace: "0912 345 678" loses its spaces and its leading 0 becomes 84, giving
        // 84912345678, which is accepted (+1). 0900000000 becomes 84900000000 and is refused (-1).
        // The total is 1 - 1 = 0, from two requests sent one per number in list order.
        String first = requests.poll(10, TimeUnit.SECONDS);
        assertTrue(first, first.startsWith("/bulkapi wsCpMt ") && first.contains("<UserID>84912345678</UserID>")
                && first.contains("<ReceiverID>84912345678</ReceiverID>") && first.contains("<CPCode>CP1</CPCode>")
                && first.contains("<ServiceID>VTDACLAC</ServiceID>"));
        assertTrue(requests.poll(10, TimeUnit.SECONDS).contains("<UserID>84900000000</UserID>"));
    }

    @Test
    public void vnptProvidersRejectWhatTheirGatewayCannotTake() throws Exception {
        // BRVT: the brand is the company id, a number; HCM: one number only; Binh Thuan: "answer code:record number"
        assertEquals(-1, new BRVTVNPTProvider().send("p", "u", "INET", "0912345678", "hi"));
        assertEquals(-1, new HCMVNPTProvider().send("p", "u", "INET", "0912345678,0912345679", "hi"));
        assertEquals(-1, new BThuanVNPTProvider().send("p", "app", "agency", "0912345678", "3:HS:01"));
        assertTrue(requests.isEmpty());
        // With a numeric brand, both numbers are accepted, giving 2. Only the first request is
        // checked for the congtyId element.
        assertEquals(2, new BRVTVNPTProvider().send("p", "u", "42", "0912345678,0912345679", "hi"));
        assertTrue(requests.poll(10, TimeUnit.SECONDS).contains("<congtyId>42</congtyId>"));
        // Empties whatever else the BRVT call left in the queue, so the next poll reads the
        // BThuanVNPTProvider request.
        requests.clear();
        // "3:HS-01" splits into answer code 3 and record HS-01. "3:HS:01" above has a second colon
        // and was refused with -1 before any request was sent.
        assertEquals(1, new BThuanVNPTProvider().send("p", "app", "agency", "0912345678", "3:HS-01"));
        String request = requests.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.contains("<MaHoSo>HS-01</MaHoSo>") && request.contains("<MaTraLoi>3</MaTraLoi>"));
    }

    @Test
    public void vhtProviderCallsItsAxisService() throws Exception {
        // Set before the VHT locator's first call, so Axis sends its request through the local
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "18931");
        // Axis keeps the proxy setting of its first call in the JVM: the gateway answers on a port an earlier call set too
        String port = TransportClientPropertiesFactory.create("http").getProxyPort();
        HttpServer earlier = port.equals("18931") ? null : HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)), 0);
        if (earlier != null) {
            earlier.createContext("/", soap);
            earlier.start();
        }
        try {
            // One number goes out as a single sendSms call, and the gateway's 1 is returned.
            assertEquals(1, new VHTProvider().send("vhtuser", "vhtpass", "iNetSMS", "0912345678", "hello"));
            String request = requests.poll(10, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("/vht/services/sms.smsHttpSoap11Endpoint/ sendSms ") && request.contains(">vhtuser<")
                    && request.contains(">0912345678<") && request.contains(">iNetSMS<"));
            // a list goes out in one call and the gateway's count is returned as it is
            assertEquals(0, new VHTProvider().send("vhtuser", "vhtpass", "iNetSMS", "0912345678,0900000000", "hello"));
            assertTrue(requests.poll(10, TimeUnit.SECONDS).contains(" sendSmsToListPhone "));
        } finally {
            if (earlier != null) {
                earlier.stop(0);
            }
            // Cleared even when an assertion fails, so later code in the JVM does not go through a
            // proxy that has been stopped.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
