/*
 * Checks the gateway client and the EAN-13 barcode helpers. While the configured host is out of
 * reach, the client reports offline and returns an empty barcode. Once the shared URL setting
 * points at a local HTTP server, it sends the firm's keys as headers and returns the answer body.
 * The helpers pad and check-digit a number, validate a code, generate one from a serial and render
 * it as an image. The gateway test puts the old setting value back afterwards.
 */
package com.inet.xportal.expressway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.util.BarcodeUtils;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The public-service gateway client and the ticket barcodes. */
public class ExpresswayJobsTest {

    @Test
    public void gatewayClientSendsTheFirmKeysAndReadsTheAnswer() throws Exception {
        // Starts the shared platform before any bean is taken from the web context.
        PlatformTestSupport.platform();
        ExpwayUtilBO client = WebContext.INSTANCE.cache().getBean(ExpwayUtilBO.class);
        // the default gateway (an outside host) can't be reached: the client answers offline
        assertFalse(client.online());
        assertEquals("", client.ticketBarcode(new FirmProfileModel()));

        // a gateway on 127.0.0.1 (the firm keys arrive as apikey/seckey headers) stands in for the outside host, named in the gateway's setting
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final Map<String, String> seen = new HashMap<>();
        gateway.createContext("/app/restapi/framecore/barcode", exchange -> {
            seen.put("apikey", exchange.getRequestHeaders().getFirst("apikey"));
            byte[] body = "8930000000012".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.start();
        Map<String, String> settings = PairValueManager.INSTANCE.reference().getItem("cloud-expressway-config");
        // put returns the previous value, or null when none was set. The finally block uses it to
        // restore or remove the key, because this settings map is shared with later tests.
        String old = settings.put("expway.service.url", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/app");
        try {
            FirmProfileModel firm = new FirmProfileModel();
            firm.setCamelAPIKey("key-1");
            firm.setSecretkey("secret-1");
            // The same client that answered offline now answers online, so online() must follow
            // the setting at the time of the call.
            assertTrue(client.online());
            assertEquals("8930000000012", client.ticketBarcode(firm));
            assertEquals("key-1", seen.get("apikey"));
        } finally {
            if (old == null) {
                settings.remove("expway.service.url");
            } else {
                settings.put("expway.service.url", old);
            }
            gateway.stop(0);
        }
    }

    @Test
    public void ticketBarcodeCarriesItsCheckDigitAndRendersAsImage() throws Exception {
        // "123" is left-padded to twelve digits. Weighting digits 1 and 3 alternately from the
        // left, positions 10, 11 and 12 give 1×3 + 2×1 + 3×3 = 14. The check digit is (10 − 14 mod
        // 10) mod 10 = 6.
        assertEquals("0000000001236", BarcodeUtils.ean13Barcode("123"));
        assertTrue(BarcodeUtils.validateEan13Barcode("0000000001236"));
        assertFalse(BarcodeUtils.validateEan13Barcode("0000000001235"));
        // A non-digit gives the helper's null value, not an exception.
        assertEquals(BarcodeUtils.EAN13_NULL_VALUE, BarcodeUtils.ean13Barcode("12a"));
        String generated = BarcodeUtils.barcodeGenerator(42);
        // charAt(12) is the thirteenth character, the check digit. The serial 42 ends the first
        // twelve digits, zero-padded.
        assertTrue(generated.endsWith("000042" + generated.charAt(12)) && BarcodeUtils.validateEan13Barcode(generated));
        byte[] image = BarcodeUtils.barcodeImage(generated, 0);
        // a JPEG image
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
    }
}
