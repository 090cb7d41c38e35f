package com.inet.xportal.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.inet.xportal.document.bo.ObjectDocumentBO;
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
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.control.RequestContextController;

import net.sf.json.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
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
 * (digital/signature/verify). The national CA looked up by vgca/cert/load can't be had: that service runs up to
 * the host and answers FALSE.
 */
public class DocumentStoreServicesTest {

    @BeforeClass
    public static void accounts() {
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        ini.load("[account]\ndocuser = pwd[docuser-pw] smartcloud[firm_user,firm_admin]\n");
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
    }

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
        ActionContext.setContext(null);
        PlatformTestSupport.anonymous();
    }

    @Test
    public void uploadedPdfIsStoredDownloadedVerifiedAndDeleted() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        byte[] pdf = pdf();
        File file = File.createTempFile("t003", ".pdf");
        Files.write(file.toPath(), pdf);
        FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params()));
        upload.builderFileAsUpload(file, "file", "contract.pdf");
        List<?> uploaded = ((ListDTO<?>) execute("docxupload", upload, params("folder", "t003"))).getElements();
        String id = ((FileUploadDTO) uploaded.get(0)).getUuid();

        ObjectDocumentBO docs = WebContext.INSTANCE.cache().getBean(ObjectDocumentBO.class);
        ObjectDocument stored = docs.load(id);
        assertEquals("contract.pdf", stored.getFile());
        assertEquals("docuser", stored.getOwner());
        assertEquals("application/pdf", stored.getMimetype());

        // the stream action writes its headers on the response of the Struts request
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        MockHttpServletResponse response = new MockHttpServletResponse();
        ServletActionContext.setResponse(response);
        execute("docxdownload", new FileDownloadAction(), params("docID", id));
        assertArrayEquals(pdf, response.getContentAsByteArray());
        assertEquals("application/pdf", response.getContentType());

        JSONObject verified = (JSONObject) PlatformTestSupport.service("digital_signature_verify", params("docID", id));
        assertEquals(0, verified.getInt("total"));
        assertEquals(false, verified.getBoolean("verified"));

        assertEquals(id, ((ObjectDocument) PlatformTestSupport.service("docxdelete", params("docID", id))).getUuid());
        assertNull(docs.load(id));
    }

    @Test
    public void requestsWithoutFileOrIdAreRefusedAndTheCaLookupStopsAtTheHost() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        for (String service : new String[] { "docxupload", "docxdelete", "digital_signature_verify", "vgca_cert_load", "docxonlinecreate" }) {
            try {
                AbstractBaseAction action = PlatformTestSupport.action(params());
                execute(service, "docxupload".equals(service) ? new FileUploadAction(action) : action, params());
                fail(service + " ran without its file, id or phone (or, for co-editing, without the online mode)");
            } catch (WebOSBOException expected) {
            }
        }
        assertEquals("FALSE", PlatformTestSupport.service("vgca_cert_load", params("phone", "0900000000")));
    }

    private static Object execute(String name, AbstractBaseAction action, Map<String, Object> params) {
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dto.getClazz());
        return marker.execution(action, dto, params).getData();
    }

    private static Map<String, Object> params(String... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private static byte[] pdf() throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.addPage(new PDPage());
            doc.save(out);
            return out.toByteArray();
        }
    }
}
