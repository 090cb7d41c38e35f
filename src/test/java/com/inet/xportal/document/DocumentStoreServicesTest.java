/*
 * Exercises the document data services end to end: upload, download, permission checks, refused
 * requests, scanned pages and PDF signature verification. Uploads go through FileUploadAction into
 * docxupload, and downloads go through a FileDownloadAction whose output is captured on a mock
 * servlet response. Each test runs inside a request context that requestContext opens; logout
 * closes it, clears the Struts ActionContext and drops the login. Helpers build a blank one-page
 * PDF, make a signed copy of it with BouncyCastle and PDFBox, upload bytes to get a document id,
 * and run any named data service. Services are reached either through execute with a chosen action
 * or through PlatformTestSupport.service.
 */
package com.inet.xportal.document;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.data.RightObject;
import com.inet.xportal.document.data.RightType;
import com.inet.xportal.web.data.FileUploadDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.control.RequestContextController;
import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.apache.shiro.config.Ini;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.apache.struts2.ServletActionContext;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.opensymphony.xwork2.ActionContext;

/**
 * Document store (docx/upload|download|delete on GridFS) and the PDF signature check of a stored document
 * (digital/signature/verify), on a PDF the test signs with a certificate it makes. The national CA looked up by vgca/cert/load can't be had: that service runs up to
 * the host and answers FALSE.
 */
public class DocumentStoreServicesTest {

    /**
     * Two accounts. docuser has firm_user and firm_admin; docother has firm_user only and owns
     * nothing, which the sharing test relies on.
     */
    @BeforeClass
    public static void accounts() {
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        ini.load("[account]\ndocuser = pwd[docuser-pw] smartcloud[firm_user,firm_admin]\ndocother = pwd[docother-pw] smartcloud[firm_user]\n");
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
    }

    /**
     * Set for each test in requestContext and closed in logout.
     */
    private RequestContextController request;

    /** The container's request context, which the web container opens for each HTTP request. */
    @Before
    public void requestContext() {
        request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
    }

    @After
    public void logout() {
        request.deactivate();
        // Download tests install their own Struts context and response. Clearing the context here
        // means a later test does not start with that context and its old response.
        ActionContext.setContext(null);
        PlatformTestSupport.anonymous();
    }

    @Test
    public void uploadedPdfIsStoredDownloadedVerifiedAndDeleted() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        // The bytes are kept so the download can be compared with them byte for byte.
        byte[] pdf = pdf();
        String id = upload(pdf);

        ObjectDocumentBO docs = WebContext.INSTANCE.cache().getBean(ObjectDocumentBO.class);
        ObjectDocument stored = docs.load(id);
        assertEquals("contract.pdf", stored.getFile());
        assertEquals("docuser", stored.getOwner());
        assertEquals("application/pdf", stored.getMimetype());

        // the stream action writes its headers on the response of the Struts request
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        // The mock response is placed on the Struts context so the body and content type the
        // download writes can be read back after execute.
        MockHttpServletResponse response = new MockHttpServletResponse();
        ServletActionContext.setResponse(response);
        execute("docxdownload", new FileDownloadAction(), params("docID", id));
        assertArrayEquals(pdf, response.getContentAsByteArray());
        assertEquals("application/pdf", response.getContentType());

        // An unsigned PDF must give total 0 and verified false, so having no signatures never
        // counts as verified.
        JSONObject verified = (JSONObject) PlatformTestSupport.service("digital_signature_verify", params("docID", id));
        assertEquals(0, verified.getInt("total"));
        assertEquals(false, verified.getBoolean("verified"));

        // Delete answers the removed document, and load returns null for its id afterwards.
        assertEquals(id, ((ObjectDocument) PlatformTestSupport.service("docxdelete", params("docID", id))).getUuid());
        assertNull(docs.load(id));
    }

    @Test
    public void aDocumentSharedWithAPeerIsViewedByItsOwnerButNotByAnotherUser() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        String id = upload(pdf());
        ObjectDocumentBO docs = WebContext.INSTANCE.cache().getBean(ObjectDocumentBO.class);
        ObjectDocument stored = docs.load(id);
        // The VIEW right names docpeer, which is not one of the accounts built in setup. docother
        // therefore gains nothing from this share.
        RightObject peer = new RightObject();
        peer.setCode("docpeer");
        peer.setRight(RightType.VIEW.name());
        stored.getPermissions().add(peer);
        // The change must be saved with update, because the permission is only added to the loaded
        // copy.
        docs.update(id, stored);
        // The owner can still open the HTML view after the permissions change.
        assertEquals(id, ((ObjectDocument) execute("docxhtmlview", PlatformTestSupport.action(params()), params("docID", id))).getUuid());

        PlatformTestSupport.login("docother", "docother-pw");
        // docxpdfview runs through a FileDownloadAction, which needs a Struts context and response
        // just like the download in the first test.
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        ServletActionContext.setResponse(new MockHttpServletResponse());
        for (String service : new String[] { "docxhtmlview", "docxpdfview" }) {
            try {
                // Each view must throw WebSecurityException for docother. A normal return reaches
                // fail.
                execute(service, "docxpdfview".equals(service) ? new FileDownloadAction() : PlatformTestSupport.action(params()), params("docID", id));
                fail(service + " served the document to a user it is not shared with");
            } catch (WebSecurityException expected) {
            }
        }
    }

    @Test
    public void eachUploadOfARequestKeepsTheTypeItWasSentWith() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        File pdf = File.createTempFile("t003", ".pdf");
        Files.write(pdf.toPath(), pdf());
        File notes = File.createTempFile("t003", ".t003notes");
        Files.write(notes.toPath(), "minutes".getBytes(StandardCharsets.UTF_8));
        FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params()));
        upload.builderFileAsUpload(pdf, "file", "contract.pdf");
        // The second file in the same request carries an explicit content type. The test checks
        // that each stored document keeps the type it was sent with.
        upload.fileBuilder(notes, "file", "minutes.t003notes", "text/x-t003-notes");
        // The elements are read by position, so the test expects them in the order the files were
        // added.
        List<?> uploaded = ((ListDTO<?>) execute("docxupload", upload, params("folder", "t003"))).getElements();
        ObjectDocumentBO docs = WebContext.INSTANCE.cache().getBean(ObjectDocumentBO.class);
        assertEquals("application/pdf", docs.load(((FileUploadDTO) uploaded.get(0)).getUuid()).getMimetype());
        assertEquals("text/x-t003-notes", docs.load(((FileUploadDTO) uploaded.get(1)).getUuid()).getMimetype());
    }

    @Test
    public void requestsWithoutFileOrIdAreRefusedAndTheCaLookupStopsAtTheHost() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        // Each service is called with no parameters. docxupload gets a FileUploadAction holding no
        // files and the others get a plain action; every one must fail with WebOSBOException.
        for (String service : new String[] { "docxupload", "docxdelete", "digital_signature_verify", "vgca_cert_load", "docxonlinecreate" }) {
            try {
                AbstractBaseAction action = PlatformTestSupport.action(params());
                execute(service, "docxupload".equals(service) ? new FileUploadAction(action) : action, params());
                fail(service + " ran without its file, id or phone (or, for co-editing, without the online mode)");
            } catch (WebOSBOException expected) {
            }
        }
        // With a phone given, vgca_cert_load answers the string FALSE instead of throwing.
        assertEquals("FALSE", PlatformTestSupport.service("vgca_cert_load", params("phone", "0900000000")));
    }

    @Test
    public void scannedPagesThatCannotBeSavedAreNotReportedStored() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 RGB PNG, Base64 encoded, is the page data. It is passed with its mimetype as
        // scanner_base1 and scanner_mimetype1.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Map<String, Object> params = params("scanner_base1", Base64.getEncoder().encodeToString(png.toByteArray()), "scanner_mimetype1", "image/png");
        AbstractBaseAction action = PlatformTestSupport.action(params);
        // the upload folder can't be written (here: it is gone), so the PDF of the scanned pages isn't saved
        action.setUploadSaveDir(new File(Files.createTempDirectory("t003").toFile(), "gone").getPath());
        try {
            // The service must fail with WebOSBOException rather than answer a result for pages it
            // did not save.
            execute("scannerupload", action, params);
            fail("scanned pages that were not saved were reported stored");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void signedPdfIsVerifiedAgainstItsSignerAndATamperedCopyIsNot() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        byte[] signed = signedPdf();
        JSONObject verified = (JSONObject) PlatformTestSupport.service("digital_signature_verify", params("docID", upload(signed)));
        // The name and the certificate subject CN both come from signedPdf, and the signature must
        // be reported as covering the whole file.
        assertEquals(1, verified.getInt("total"));
        assertEquals(true, verified.getBoolean("verified"));
        JSONObject signature = verified.getJSONArray("signatures").getJSONObject(0);
        assertEquals("t003 signer", signature.getString("name"));
        assertEquals(true, signature.getBoolean("coversWholeDocument"));
        assertEquals("t003 signer", signature.getJSONArray("signs").getJSONObject(0).getJSONObject("subject").getString("CN"));

        // one byte changed inside the signed range
        int at = new String(signed, StandardCharsets.ISO_8859_1).indexOf("/MediaBox");
        signed[at + 1] = 'm';
        // The changed bytes are uploaded as a new document. The signature is still found (total 1)
        // but no longer verifies.
        verified = (JSONObject) PlatformTestSupport.service("digital_signature_verify", params("docID", upload(signed)));
        assertEquals(1, verified.getInt("total"));
        assertEquals(false, verified.getBoolean("verified"));
    }

    /**
     * Writes the bytes to a temp file, uploads it under the name contract.pdf into folder t003,
     * and returns the uuid of the first stored element.
     */
    private static String upload(byte[] pdf) throws Exception {
        File file = File.createTempFile("t003", ".pdf");
        Files.write(file.toPath(), pdf);
        FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params()));
        upload.builderFileAsUpload(file, "file", "contract.pdf");
        List<?> uploaded = ((ListDTO<?>) execute("docxupload", upload, params("folder", "t003"))).getElements();
        return ((FileUploadDTO) uploaded.get(0)).getUuid();
    }

    /** A one-page PDF with a detached PKCS#7 signature of a self-signed certificate (CN=t003 signer). */
    private static byte[] signedPdf() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // One 2048-bit RSA key pair both self-signs the certificate and signs the PDF content.
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=t003 signer");
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        // Issuer and subject are the same name and the serial number is 1. Validity runs from one
        // minute before now to one hour after, so the certificate is valid while the test runs.
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 3600000), name, keys.getPublic()).build(signer);
        try (PDDocument doc = PDDocument.load(pdf()); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDSignature signature = new PDSignature();
            // Adobe.PPKLite with adbe.pkcs7.detached means the CMS structure holds only the
            // signature over the signed byte ranges, not the content itself.
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            signature.setName("t003 signer");
            signature.setSignDate(Calendar.getInstance());
            // PDFBox hands this interface a stream of the signed byte ranges and places the
            // returned CMS bytes into the signature's Contents entry.
            doc.addSignature(signature, content -> {
                try {
                    CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
                    cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                            .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), cert));
                    cms.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
                    // false keeps the signature detached: the content is not embedded in the CMS,
                    // which matches the subfilter set above.
                    return cms.generate(new CMSProcessableByteArray(IOUtils.toByteArray(content)), false).getEncoded();
                } catch (Exception e) {
                    // The signing interface may only throw IOException, so checked BouncyCastle
                    // exceptions are wrapped.
                    throw new IOException(e);
                }
            });
            // Saving incrementally is what makes PDFBox compute the byte ranges and call the
            // signing interface. It appends a revision after the original bytes.
            doc.saveIncremental(out);
            return out.toByteArray();
        }
    }

    /**
     * Runs a data service by name. The DTO from DataServiceManager gives the bean class, the bean
     * is fetched by name and class, and only the data of the result is returned.
     */
    private static Object execute(String name, AbstractBaseAction action, Map<String, Object> params) {
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dto.getClazz());
        return marker.execution(action, dto, params).getData();
    }

    /**
     * A blank one-page document saved to memory. Every call builds new bytes, and signedPdf loads
     * them again to sign.
     */
    private static byte[] pdf() throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.addPage(new PDPage());
            doc.save(out);
            return out.toByteArray();
        }
    }
}
