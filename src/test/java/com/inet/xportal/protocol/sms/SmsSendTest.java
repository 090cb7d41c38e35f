package com.inet.xportal.protocol.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The admin's test send (system/sms/send) through a carrier provider named by class: the VinaPhone provider posts
 * its brand-name request to the gateway of META-INF/smsprovider.properties, here a local HTTP server.
 */
public class SmsSendTest {

    private HttpServer gateway;

    private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);

    @Before
    public void start() throws Exception {
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 18931), 0);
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
        gateway.start();
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("smsadmin", "smsadmin-secret".toCharArray(), "smartcloud_firm_admin");
        PlatformTestSupport.login("smsadmin", "smsadmin-secret");
    }

    @After
    public void stop() {
        gateway.stop(0);
        PlatformTestSupport.anonymous();
    }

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
        assertTrue(request, request.contains("\"MOBILELIST\":\"84912345678\"") && request.contains("your code is 1234")
                && request.contains("\"APIUSER\":\"apiuser\"") && request.contains("\"CONTRACTID\":\"C1\""));
    }

    @Test
    public void sendFailsForAClassThatIsNoSmsServiceOrAMissingValue() {
        assertEquals("FAIL", PlatformTestSupport.service("systemsmssend", sms("java.lang.String")));
        Map<String, Object> params = sms("com.inet.xportal.protocol.sms.impl.VINAProvider");
        params.remove("msg");
        assertEquals("FAIL", PlatformTestSupport.service("systemsmssend", params));
        assertTrue(requests.isEmpty());
    }
}
