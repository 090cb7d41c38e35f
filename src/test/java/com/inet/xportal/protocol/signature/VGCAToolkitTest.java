package com.inet.xportal.protocol.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.protocol.signature.pdf.PdfSignature;
import com.inet.xportal.protocol.signature.pdf.PdfSignatureService;
import com.inet.xportal.protocol.signature.pdf.PdfVisualSignatureGenerator;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.text.PDFTextStripper;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.Test;

/**
 * PDF signing: server-side with the organisation's own PKCS#12 key, and remotely with the key on the signer's SIM (BCY
 * mobile PKI, AP provider of vgca-mpki.properties), time-stamped by the TSA. The AP service and the TSA are a local
 * HTTP server: the AP service at the ap.url setting, the TSA (http://ca.gov.vn/tsa, fixed in the code) through the
 * JVM's HTTP proxy setting. The MSSP ports and the Viettel AP service can't be had here.
 */
public class VGCAToolkitTest {

    @Test
    public void pdfIsSignedWithTheKeyOfThePkcs12Store() throws Exception {
        KeyPair keys = rsa();
        X509Certificate certificate = certificate("CN=Signing Office", keys, false);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("office", keys.getPrivate(), "store-pw".toCharArray(), new Certificate[] { certificate });
        ByteArrayOutputStream pk12 = new ByteArrayOutputStream();
        store.store(pk12, "store-pw".toCharArray());

        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        VGCAToolkit.signServer(signed, new ByteArrayInputStream(pdf()), new ByteArrayInputStream(png()),
                new ByteArrayInputStream(pk12.toByteArray()), "store-pw", new float[] { 50, 50, 200, 100 }, 1);

        try (PDDocument document = PDDocument.load(signed.toByteArray())) {
            assertEquals(1, document.getSignatureDictionaries().size());
            PDSignature signature = document.getSignatureDictionaries().get(0);
            // the signed bytes carry the CMS signature made with the store's key
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(signed.toByteArray())),
                    signature.getContents(signed.toByteArray()));
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
        }
    }

    /** A key's signature made with the signers' default algorithm, in one pass or by the signing service, digests with SHA-256. */
    @Test
    public void pdfSignedWithAKeyByDefaultDigestsWithSha256() throws Exception {
        KeyPair keys = rsa();
        Certificate[] chain = { certificate("CN=Signing Office", keys, false) };
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        PdfSignature.signPDF(new ByteArrayInputStream(pdf()), signed, chain, keys.getPrivate(),
                new PdfVisualSignatureGenerator(new ByteArrayInputStream(png()), 1,
                        PdfVisualSignatureGenerator.buildRectangle(new float[] { 50, 50, 200, 100 })));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        new PdfSignatureService().signPDF(new ByteArrayInputStream(pdf()), served, chain, keys.getPrivate(), null, null);
        for (byte[] bytes : Arrays.asList(signed.toByteArray(), served.toByteArray())) {
            try (PDDocument document = PDDocument.load(bytes)) {
                PDSignature signature = document.getLastSignatureDictionary();
                CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(bytes)), signature.getContents(bytes));
                assertEquals(NISTObjectIdentifiers.id_sha256.getId(), cms.getSignerInfos().getSigners().iterator().next().getDigestAlgOID());
            }
        }
    }

    /** A value signed outside over the digest is inserted a second later, and the signature verifies. */
    @Test
    public void externalSignatureInsertedAfterASecondStillVerifies() throws Exception {
        KeyPair keys = rsa();
        X509Certificate certificate = certificate("CN=Signing Office", keys, false);
        Certificate[] chain = { certificate };
        com.inet.xportal.protocol.signature.common.PdfSignatureService service = new com.inet.xportal.protocol.signature.common.PdfSignatureService();
        File file = File.createTempFile("external", ".pdf");
        file.deleteOnExit();
        byte[] digest;
        try (FileOutputStream out = new FileOutputStream(file)) {
            digest = service.computeDigestExternalSigning(new ByteArrayInputStream(pdf()), out, new ByteArrayInputStream(png()), 1,
                    new float[] { 50, 50, 200, 100 }, chain);
        }
        Signature rsa = Signature.getInstance("NONEwithRSA");
        rsa.initSign(keys.getPrivate());
        rsa.update(new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), digest).getEncoded());
        String value = Base64.getEncoder().encodeToString(rsa.sign());
        Thread.sleep(1100);
        service.insertSignatureValue(file, value, null, chain);
        byte[] signed = Files.readAllBytes(file.toPath());
        try (PDDocument document = PDDocument.load(signed)) {
            PDSignature signature = document.getLastSignatureDictionary();
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(signed)), signature.getContents(signed));
            assertTrue(cms.getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
        }
    }

    @Test
    public void certificateOfAPhoneIsFoundAndThePdfIsSignedWithItsRemoteKeyAndTimeStamped() throws Exception {
        KeyPair keys = rsa();
        X509Certificate signer = certificate("CN=Mobile Signer,O=People Committee", keys, false);
        KeyPair tsaKeys = rsa();
        X509Certificate tsa = certificate("CN=Test TSA", tsaKeys, true);
        BlockingQueue<String> signs = new ArrayBlockingQueue<>(4);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18934), 0);
        server.createContext("/ap", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody(); Scanner read = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                body = read.next();
            }
            String answer;
            try {
                if (exchange.getRequestHeaders().getFirst("SOAPAction").endsWith("GetCert")) {
                    answer = "<GetCertResult>" + (body.contains("<phone>0912345678</phone>")
                            ? "{\"Value\":\"" + Base64.getEncoder().encodeToString(signer.getEncoded()) + "\"}" : "{}") + "</GetCertResult>";
                } else {
                    signs.add(body);
                    Signature rsa = Signature.getInstance("NONEwithRSA");
                    rsa.initSign(keys.getPrivate());
                    rsa.update(Base64.getDecoder().decode(value(body, "message")));
                    answer = "<SignResult>" + Base64.getEncoder().encodeToString(rsa.sign()) + "</SignResult>";
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            reply(exchange, ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + answer
                    + "</soap:Body></soap:Envelope>").getBytes("UTF-8"));
        });
        server.createContext("/tsa", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
                        tsaKeys.getPrivate(), tsa), new JcaDigestCalculatorProviderBuilder().build().get(
                        new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                        new ASN1ObjectIdentifier("1.2.3.4"));
                tokens.addCertificates(new JcaCertStore(Collections.singletonList(tsa)));
                reply(exchange, new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED)
                        .generate(new TimeStampRequest(in), BigInteger.ONE, new Date()).getEncoded());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "18934");
        try (FileOutputStream settings = new FileOutputStream(new File(PlatformTestSupport.configurationFolder(), "vgca-mpki.properties"))) {
            settings.write("provider=AP\nap.url=http://127.0.0.1:18934/ap\nap.session=300000\n".getBytes("UTF-8"));
        }
        try {
            PlatformTestSupport.platform();
            CloudAASService.INSTANCE.cache().addAccount("signer", "pw".toCharArray(), "smartcloud_firm_user");
            PlatformTestSupport.login("signer", "pw");
            Map<String, Object> params = new HashMap<>();
            params.put("phone", "0912345678");
            JSONObject info = (JSONObject) PlatformTestSupport.service("vgca_cert_load", params);
            assertEquals("Mobile Signer", info.getString("signerName"));
            assertEquals("People Committee", info.getString("companySign"));
            assertEquals(Base64.getEncoder().encodeToString(signer.getEncoded()), info.getString("data"));
            params.put("phone", "0999999999");
            assertEquals("FALSE", PlatformTestSupport.service("vgca_cert_load", params));

            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            byte[] pdf = pdf();
            VGCAToolkit.signPDF(signed, "BCY", "0912345678", new ByteArrayInputStream(pdf), new ByteArrayInputStream(png()), "",
                    "Sign the contract", new float[] { 50, 50, 200, 100 }, 1);
            assertEquals("Sign the contract", value(signs.poll(10, TimeUnit.SECONDS), "messageToBeDisplayed"));
            try (PDDocument document = PDDocument.load(signed.toByteArray())) {
                PDSignature signature = document.getSignatureDictionaries().get(0);
                CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(signed.toByteArray())),
                        signature.getContents(signed.toByteArray()));
                SignerInformation information = cms.getSignerInfos().getSigners().iterator().next();
                assertTrue(information.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer)));
                assertTrue(information.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken) != null);
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
            PlatformTestSupport.anonymous();
        }
    }

    @Test
    public void viettelLookupAndSigningEndWithoutCertificateOrSignatureWhenTheApServiceRefuses() throws Exception {
        assertNull(VGCAToolkit.getCertStr("VIETTEL", "0912345678"));
        try {
            VGCAToolkit.signPDF(new ByteArrayOutputStream(), "VIETTEL", "0912345678", new ByteArrayInputStream(pdf()),
                    new ByteArrayInputStream(png()), "", "Sign the contract", new float[] { 50, 50, 200, 100 }, 1);
            fail("signed without a certificate");
        } catch (Exception e) {
            assertEquals("certificate isn't valid !...", e.getMessage());
        }
        // with the signer's certificate given, the lookup reads it and the signing ends without a signature
        String certificate = Base64.getEncoder().encodeToString(certificate("CN=Viettel Signer,O=Ward Office", rsa(), false).getEncoded());
        assertEquals("Viettel Signer", VGCAToolkit.getCertInfo("VIETTEL", certificate).getString("signerName"));
        try {
            VGCAToolkit.signPDF(new ByteArrayOutputStream(), "VIETTEL", "0912345678", new ByteArrayInputStream(pdf()),
                    new ByteArrayInputStream(png()), certificate, "Sign the contract", new float[] { 50, 50, 200, 100 }, 1);
            fail("signed without a signature");
        } catch (IOException e) {
            // the PDF is not saved with an empty signature
        }
    }

    @Test
    public void signatureWatermarkIsWrittenInVietnameseAfterTheLastWordOrAtTheDefaultPlace() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 12);
                text.newLineAtOffset(100, 600);
                text.showText("Signed, Director");
                text.endText();
            }
            document.save(pdf);
        }
        File image = File.createTempFile("signature", ".png");
        image.deleteOnExit();
        try (FileOutputStream write = new FileOutputStream(image)) {
            write.write(png());
        }
        ByteArrayOutputStream marked = new ByteArrayOutputStream();
        AbstractMap.SimpleEntry<Integer, float[]> at = PdfSignature.watermarkSignatureToPdf(new ByteArrayInputStream(pdf.toByteArray()),
                marked, "Director", 10f, image, false, 60f, 180f, Arrays.asList("Ký bởi: Nguyễn Văn Ảnh", "Chức vụ: Giám đốc"), false);
        assertEquals(1, (int) at.getKey());
        assertTrue(at.getValue()[0] > 140 && at.getValue()[0] < 160);
        assertEquals(792 - 600, at.getValue()[1], 1f);
        // image 60 wide (40x20 -> 30 high) beside two text lines of 13: box 180 + 60 + 7 by 30 + 10
        assertEquals(247f, at.getValue()[2], 0.01f);
        assertEquals(40f, at.getValue()[3], 0.01f);
        try (PDDocument document = PDDocument.load(marked.toByteArray())) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Ký bởi: Nguyễn Văn Ảnh") && text.contains("Chức vụ: Giám đốc"));
        }
        // a word not in the document: the watermark goes to the fixed place on the last page
        at = PdfSignature.watermarkSignatureToPdf(new ByteArrayInputStream(pdf.toByteArray()), new ByteArrayOutputStream(), "Chairman",
                10f, image, false, 60f, 180f, Arrays.asList("Ký bởi: Nguyễn Văn Ảnh"), false);
        assertEquals(360f, at.getValue()[0], 0f);
        assertEquals(675f, at.getValue()[1], 0f);
    }

    @Test
    public void wordSearchFindsTheLineOfTheWordAndWhereItsWordsStand() throws Exception {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 12);
                text.newLineAtOffset(100, 700);
                text.showText("The Directors agree.");
                text.newLineAtOffset(0, -100);
                text.showText("Signed, Director");
                text.endText();
            }
            ExtractWordFromPdf search = new ExtractWordFromPdf("Director");
            search.execute(document, 1, 1);
            // each line holding the text gives the place of its words (a word with punctuation in it has none); the
            // watermark goes after the last one
            assertEquals(3, search.getWordPositions().size());
            assertEquals("Directors", search.getWordPositions().get(1).getWord());
            WordPosition last = search.getWordPositions().get(2);
            assertEquals("Director", last.getWord());
            assertEquals(1, last.getPage());
            assertTrue(last.getStartX() > 140 && last.getStartX() < 160);
            assertEquals(792 - 600, last.getY(), 1f);
        }
    }

    /** A word that also ends an earlier, longer word of its line is placed where it stands itself. */
    @Test
    public void wordSearchPlacesAWordAfterTheLongerWordItEnds() throws Exception {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 12);
                text.newLineAtOffset(100, 700);
                text.showText("SubDirector Director");
                text.endText();
            }
            ExtractWordFromPdf search = new ExtractWordFromPdf("Director");
            search.execute(document, 1, 1);
            WordPosition longer = search.getWordPositions().get(0);
            WordPosition last = search.getWordPositions().get(1);
            assertEquals("Director", last.getWord());
            assertTrue(last.getStartX() + " after " + longer.getEndX(), last.getStartX() > longer.getEndX());
        }
    }

    private static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(String subject, KeyPair keys, boolean timeStamping) throws Exception {
        X500Name name = new X500Name(subject);
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name, keys.getPublic());
        if (timeStamping) {
            builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        }
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    private static byte[] pdf() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(pdf);
        }
        return pdf.toByteArray();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        return image.toByteArray();
    }

    private static String value(String xml, String element) {
        Matcher matcher = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void reply(HttpExchange exchange, byte[] answer) throws IOException {
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
