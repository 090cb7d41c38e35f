/*
 * Tests ZaloServiceImpl against a local HTTP server on port 18932 that plays the OA API. The
 * system property zalo.openapi.url points the client at that server. Each request is recorded as
 * "method path?query body", and the tests read the records in order. The profile lookup comes
 * first, and the message post follows it only when a user id came back. start() and stop() open
 * and remove both the server and the property around every test.
 */
package com.inet.xportal.protocol.zalo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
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
 * Zalo OA messages as 002's ZaloMessageImpl sends them: the phone's profile is looked up, and the message goes to its
 * Zalo user id. The OA API is a local HTTP server (the SDK stand-in's zalo.openapi.url); it knows one phone.
 */
public class ZaloServiceTest {

    private HttpServer api;

    /**
     * With room for 8, a record beyond that makes add throw IllegalStateException. Each test reads
     * its records in order through next().
     */
    private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(8);

    @Before
    public void start() throws Exception {
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 18932), 0);
        api.createContext("/", exchange -> {
            // The raw query is decoded, so tests can match the JSON in data= and the access token
            // as plain text.
            String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
            try (InputStream in = exchange.getRequestBody(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "?" + query + " "
                        + (body.hasNext() ? body.next() : ""));
            }
            // getprofile knows only 0912345678 and answers with user id z-77; any other phone gets
            // error -213. Every other path is treated as the message post and answers with message
            // id m-1.
            String answer = exchange.getRequestURI().getPath().endsWith("getprofile")
                    ? (query.contains("0912345678") ? "{\"error\":0,\"data\":{\"user_id\":\"z-77\"}}" : "{\"error\":-213,\"message\":\"unknown\"}")
                    : "{\"error\":0,\"data\":{\"message_id\":\"m-1\"}}";
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        api.start();
        // Set after the server is up and cleared in stop(), so no other test reaches a server that
        // has been stopped.
        System.setProperty("zalo.openapi.url", "http://127.0.0.1:18932/v2.0/");
    }

    @After
    public void stop() {
        api.stop(0);
        System.clearProperty("zalo.openapi.url");
    }

    @Test
    public void textMessageGoesToTheZaloUserOfThePhone() throws Exception {
        // One call causes two requests: a GET of the profile for the phone, then a POST of the
        // text to the user id returned.
        JsonObject answer = new ZaloServiceImpl().messageSend("oa-1", "oa-token", "0912345678", "Hello \"you\"");
        assertEquals("m-1", answer.getAsJsonObject("data").get("message_id").getAsString());
        String profile = next();
        assertTrue(profile, profile.startsWith("GET /v2.0/oa/getprofile?") && profile.contains("access_token=oa-token")
                && profile.contains("data={\"user_id\":\"0912345678\"}"));
        String send = next();
        assertTrue(send, send.startsWith("POST /v2.0/oa/message?access_token=oa-token "));
        // The body starts after the second space. Searching from index 5 skips the space after
        // "POST" at index 4 and finds the one that ends "path?query".
        JsonObject body = new JsonParser().parse(send.substring(send.indexOf(' ', 5) + 1)).getAsJsonObject();
        assertEquals("z-77", body.getAsJsonObject("recipient").get("user_id").getAsString());
        // The quotes in the text survive the JSON escaping unchanged.
        assertEquals("Hello \"you\"", body.getAsJsonObject("message").get("text").getAsString());
    }

    @Test
    public void templateMessageUsesTheConfiguredTokenAndNothingGoesToAnUnknownPhone() throws Exception {
        Map<String, String> params = new HashMap<>();
        // new char[120] is 120 NUL characters; replacing them gives a name of 120 x's, which must
        // come back cut to 99.
        params.put("procedureName", new String(new char[120]).replace('\0', 'x'));
        params.put("fee", "50000");
        new ZaloServiceImpl().messageSend("tpl-9", "0912345678", params);
        // no zalo.token file: the placeholder token of the code
        assertTrue(next().contains("access_token=YOUR_ZALO_OA_ACCESS_TOKEN"));
        String send = next();
        JsonObject element = new JsonParser().parse(send.substring(send.indexOf(' ', 5) + 1)).getAsJsonObject()
                .getAsJsonObject("message").getAsJsonObject("attachment").getAsJsonObject("payload").getAsJsonArray("elements")
                .get(0).getAsJsonObject();
        assertEquals("tpl-9", element.get("template_id").getAsString());
        // The fee is sent under le_phi with "đ" appended, so "50000" becomes "50000đ".
        assertEquals("50000đ", element.getAsJsonObject("template_data").get("le_phi").getAsString());
        assertEquals(99, element.getAsJsonObject("template_data").get("ten_thu_tuc").getAsString().length());

        // For an unknown phone, the profile error makes the call return null. next() takes the
        // profile request, and the empty queue then shows that no message was posted.
        assertNull(new ZaloServiceImpl().messageSend("oa-1", "oa-token", "0999999999", "Hello"));
        next();
        assertTrue(requests.isEmpty());
    }

    private String next() throws InterruptedException {
        // String.valueOf turns a poll that timed out into the text "null", so the assertion that
        // follows fails with a message instead of a NullPointerException.
        return String.valueOf(requests.poll(10, TimeUnit.SECONDS));
    }
}
