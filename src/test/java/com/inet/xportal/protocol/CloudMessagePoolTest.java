package com.inet.xportal.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.module.web.bo.GenericVariantBO;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.protocol.apns.APNsManager;
import com.inet.xportal.protocol.fcm.FCMManager;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/**
 * Push to devices: the push variants stored for the platform are registered with the push managers at start
 * (GenericVariantBO), and an Android push goes to FCM with the OAuth token of the variant's service account. The
 * account's token endpoint (token_uri of its key file) is a local HTTP server; FCM itself and APNs are fixed hosts of
 * Google and Apple, so the send stops there.
 */
public class CloudMessagePoolTest {

    @Test
    public void variantsAreRegisteredAndAnAndroidPushAsksTheServiceAccountsToken() throws Exception {
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
        HttpServer oauth = HttpServer.create(new InetSocketAddress("127.0.0.1", 18933), 0);
        oauth.createContext("/token", exchange -> {
            try (InputStream in = exchange.getRequestBody(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                requests.add(URLDecoder.decode(body.hasNext() ? body.next() : "", "UTF-8"));
            }
            byte[] answer = "{\"access_token\":\"at-1\",\"expires_in\":3600}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        oauth.start();
        try {
            PlatformTestSupport.platform();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keys = generator.generateKeyPair();
            GenericVariantBO variantBO = WebContext.INSTANCE.cache().getBean(GenericVariantBO.class);

            Variant android = new Variant();
            android.setName("android");
            android.setType("ANDROID");
            android.setProjectNumber("push-project");
            android.setCertificate(("{\"client_email\":\"push@push-project.example\",\"token_uri\":\"http://127.0.0.1:18933/token\","
                    + "\"private_key\":\"-----BEGIN PRIVATE KEY-----\\n" + Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded())
                    + "\\n-----END PRIVATE KEY-----\\n\"}").getBytes("UTF-8"));
            variantBO.add(android);

            // an iOS variant: its topic is the UID of the certificate's subject
            X500Name name = new X500Name("UID=com.example.app,CN=Apple Push Services");
            Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                    new Date(), new Date(System.currentTimeMillis() + 3600000), name, keys.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("apns", keys.getPrivate(), "apns-pw".toCharArray(), new Certificate[] { certificate });
            ByteArrayOutputStream p12 = new ByteArrayOutputStream();
            store.store(p12, "apns-pw".toCharArray());
            Variant ios = new Variant();
            ios.setName("ios");
            ios.setType("IOS");
            ios.setPassphrase("apns-pw");
            ios.setCertificate(p12.toByteArray());
            variantBO.add(ios);

            variantBO.configReload();
            assertTrue(FCMManager.INSTANCE.enabled() && APNsManager.INSTANCE.enabled());
            assertEquals("com.example.app", APNsManager.INSTANCE.defaultTopic());

            AckMessageImpl ack = new AckMessageImpl();
            ack.setMessage(Collections.singletonMap("content", "Meeting at 9"));
            CloudMessagePool.INSTANCE.message(variantBO, "device-token", "android", ack);
            String request = requests.poll(10, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("grant_type=urn:ietf:params:oauth:grant-type:jwt-bearer&assertion="));
            Claims claims = Jwts.parserBuilder().setSigningKey(keys.getPublic()).build()
                    .parseClaimsJws(request.substring(request.indexOf("assertion=") + 10)).getBody();
            assertEquals("push@push-project.example", claims.getIssuer());
            assertEquals("http://127.0.0.1:18933/token", claims.getAudience());
            assertEquals("https://www.googleapis.com/auth/firebase.messaging", claims.get("scope"));
        } finally {
            oauth.stop(0);
        }
    }
}
