/*
 * Drives the cloudfsobjectdrawer and cloudhtml2pdf data services, and Html2PDFUtil directly; each
 * service is looked up by name in DataServiceManager and resolved to a bean of the class it
 * records. Services that stream their output need a Struts ActionContext and a mock servlet
 * response, which the tests set up by hand and endRequest clears after each test. draw is the
 * shared helper for the drawer service. The page test first creates a site page through pagecreate
 * as an admin, then activates a CDI request context around the PDF render and checks the text
 * PDFBox extracts.
 */
package com.inet.xportal.openhtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.openhtml.utils.Html2PDFUtil;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.control.RequestContextController;
import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.shiro.config.Ini;
import org.apache.struts2.ServletActionContext;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.opensymphony.xwork2.ActionContext;

/** Barcode/QR drawers through cloud/fsobjectdrawer, HTML to PDF with the drawers the scan finds, and a site page to PDF through cloud/html2pdf. */
public class FSObjectDrawerTest {

    @After
    public void endRequest() {
        // Clears the thread-bound Struts context so one test's context does not carry into the
        // next.
        ActionContext.setContext(null);
    }

    @Test
    public void drawerServiceStreamsTheImageOfTheNamedTypeAndNothingForAnUnknownType() throws Exception {
        PlatformTestSupport.anonymous();
        // The barcode gets a 12-digit numeric code and the QR code a URL string.
        for (String type : new String[] { "fscloud/barcode", "fscloud/qrcode" }) {
            FileDownloadAction action = new FileDownloadAction();
            assertEquals("SUCCESS", draw(action, type, type.endsWith("barcode") ? "590123412345" : "https://example.org/q"));
            assertTrue(action.getContentType().startsWith("image/"));
            // ImageIO.read returns null for data it cannot decode, so calling getWidth here also
            // checks that the stream holds a real image.
            assertTrue(ImageIO.read(action.getInputStream()).getWidth() > 0);
        }
        FileDownloadAction action = new FileDownloadAction();
        // An unregistered type gives a result other than SUCCESS and leaves no stream on the
        // action.
        assertTrue(!"SUCCESS".equals(draw(action, "fscloud/none", "1")));
        assertNull(action.getInputStream());
    }

    @Test
    public void htmlWithADrawerObjectRendersToPdf() throws Exception {
        PlatformTestSupport.platform();
        Map<String, Object> params = new HashMap<>();
        params.put("code", "HELLO");
        // Only the first four bytes of the output are checked, against the %PDF header.
        byte[] pdf = Html2PDFUtil.toPDF(false, params,
                "<html><body><p>Invoice 42</p><object type=\"fscloud/qrcode\" style=\"width:80px;height:80px\"></object></body></html>");
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void sitePageIsRenderedToPdfByTheHtml2PdfService() throws Exception {
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        // Defines a pdfadmin account with its password and its roles per application, which
        // buildAccount registers so the login below succeeds.
        ini.load("[account]\npdfadmin = pwd[pdf-secret] smartcloud[firm_admin,firm_user,admin,community] xsite[firm_admin,community]");
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
        PlatformTestSupport.login("pdfadmin", "pdf-secret");
        Map<String, Object> page = new HashMap<>();
        page.put("name", "t003invoice");
        // The #xhtml block gives the page the uri t003/invoice, which the render below asks for
        // through the page parameter; $code takes the code parameter, so INV-42 appears in the PDF
        // text.
        page.put("template", "#xhtml({\"uri\":\"t003/invoice\"})<html><body><p>Invoice $code</p></body></html>#end");
        AbstractBaseAction admin = PlatformTestSupport.action(page);
        DataServiceDTO create = DataServiceManager.INSTANCE.cache().getItem("pagecreate");
        ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("pagecreate", create.getClazz()))
                .execution(PlatformTestSupport.page(admin, create), create, page);

        // The render needs an active CDI request scope; the finally block below deactivates it
        // even when an assertion fails.
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
        // the page is rendered without a Struts request; the stream goes to the response
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        ServletActionContext.setResponse(new MockHttpServletResponse());
        Map<String, Object> params = new HashMap<>();
        params.put("page", "t003/invoice");
        params.put("code", "INV-42");
        FileDownloadAction action = new FileDownloadAction();
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem("cloudhtml2pdf");
        assertEquals("SUCCESS", ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("cloudhtml2pdf", dto.getClazz()))
                .execution(action, dto, params).getData());
        assertEquals("application/pdf", action.getContentType());
        // try-with-resources closes the PDDocument before the finally block ends the request
        // scope.
        try (PDDocument pdf = PDDocument.load(action.getInputStream())) {
            assertTrue(new PDFTextStripper().getText(pdf).contains("Invoice INV-42"));
        } finally {
            request.deactivate();
        }
    }

    /**
     * Gives every call a fresh Struts context and mock response, so each draw in the first test's
     * loop starts clean, and returns the data of the service result.
     */
    private static Object draw(FileDownloadAction action, String type, String code) throws Exception {
        PlatformTestSupport.platform();
        // the stream action writes its headers on the response of the Struts request
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        ServletActionContext.setResponse(new MockHttpServletResponse());
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("code", code);
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem("cloudfsobjectdrawer");
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean("cloudfsobjectdrawer", dto.getClazz());
        return marker.execution(action, dto, params).getData();
    }
}
