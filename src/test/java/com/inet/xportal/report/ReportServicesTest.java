/*
 * Tests the report services through the same dispatch the web layer uses. execute() looks a
 * service up by name, prepares an action with a mock servlet request and page, and runs its
 * DataServiceMarker bean. A reporter account holding sub_admin and firm_user is created once per
 * class, and each test opens a request context and later closes it with the ActionContext and
 * login. Reports are built in the background: generated() stores a template, asks for a report and
 * polls its status until it leaves 0. download() then streams the file into a mock response that
 * the tests parse with POI.
 */
package com.inet.xportal.report;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.report.bo.ReportDocumentBO;
import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import com.opensymphony.xwork2.ActionContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.control.RequestContextController;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.apache.struts2.ServletActionContext;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Report templates (report/template/create|list|delete) and report generation (report/file/generator|chkstatus|download). */
public class ReportServicesTest {

    @BeforeClass
    public static void accounts() {
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        // The Ini section defines one account, reporter, with its password and the roles sub_admin
        // and firm_user that the report services need.
        ini.load("[account]\nreporter = pwd[reporter-pw] smartcloud[sub_admin,firm_user]\n");
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
    }

    private RequestContextController request;

    /** The container's request context, which the web container opens for each HTTP request. */
    @Before
    public void requestContext() {
        // Request-scoped beans can only be resolved while this context is active, so it is
        // activated before any service runs and deactivated in logout().
        request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
    }

    @After
    public void logout() {
        request.deactivate();
        // The ActionContext is cleared, so the next test's execute() builds a fresh one instead of
        // reusing this test's response.
        ActionContext.setContext(null);
        PlatformTestSupport.anonymous();
    }

    @Test
    public void templateIsStoredWithItsFileListedForItsModuleAndDeleted() throws Exception {
        PlatformTestSupport.login("reporter", "reporter-pw");
        // The file holds only the text "template". No spreadsheet is parsed here; the bytes are
        // stored and must come back unchanged from the download.
        File file = File.createTempFile("t003", ".xlsx");
        Files.write(file.toPath(), "template".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> params = params("application", "sales", "module", "orders", "name", "Monthly");
        FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params));
        upload.builderFileAsUpload(file, "file", "monthly.xlsx");
        ReportTemplate created = (ReportTemplate) execute("reportmplcreate", upload, params);

        ReportTemplateBO templates = WebContext.INSTANCE.cache().getBean(ReportTemplateBO.class);
        // The template is looked up by its uuid together with its site.
        ReportTemplate stored = templates.load(created.getUuid(), created.getSite());
        assertEquals("orders", stored.getModule());
        assertNotNull(stored.getGridFsUUID());
        SearchDTO<?> list = (SearchDTO<?>) PlatformTestSupport.service("reportmpllist", params("application", "sales", "module", "orders"));
        assertEquals(1, list.getTotal());
        // The list is filtered by module: the same application under module "other" finds nothing.
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("reportmpllist", params("application", "sales", "module", "other"))).getTotal());

        // the template's file is downloaded as stored, and an update keeps it while changing the description
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        // The download action writes to the servlet response, so a context and a mock response
        // must be in place before it runs.
        ServletActionContext.setResponse(new MockHttpServletResponse());
        FileDownloadAction download = new FileDownloadAction();
        execute("reporttemplatedownload", download, params("uuid", created.getUuid()));
        assertEquals("template", IOUtils.toString(download.getInputStream(), StandardCharsets.UTF_8));
        Map<String, Object> update = params("template", created.getUuid(), "description", "by month");
        execute("reportmplupdate", new FileUploadAction(PlatformTestSupport.action(update)), update);
        assertEquals("by month", templates.load(created.getUuid(), created.getSite()).getDescription());
        // An update that sends no file keeps the stored file's GridFS id unchanged.
        assertEquals(stored.getGridFsUUID(), templates.load(created.getUuid(), created.getSite()).getGridFsUUID());

        PlatformTestSupport.service("reportmpldelete", params("template", created.getUuid()));
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("reportmpllist", params("application", "sales", "module", "orders"))).getTotal());
    }

    @Test
    public void templateNeedsItsModuleAndFileAndTheSubAdminRole() throws Exception {
        PlatformTestSupport.login("reporter", "reporter-pw");
        // The first map has no module and the second has a module but no uploaded file. Each must
        // be refused with WebOSBOException before anything is stored.
        for (Map<String, Object> bad : new Map[] { params("application", "sales"), params("application", "sales", "module", "orders") }) {
            try {
                execute("reportmplcreate", new FileUploadAction(PlatformTestSupport.action(bad)), bad);
                fail("stored " + bad);
            } catch (WebOSBOException expected) {
            }
        }
        // The admin account lacks the sub_admin role, so listing is refused with
        // UnauthorizedException.
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("reportmpllist", params("application", "sales"));
            fail("listed without the sub-firm admin role");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void documentReportIsBuiltFromTheTemplateInTheBackgroundAndDownloaded() throws Exception {
        PlatformTestSupport.login("reporter", "reporter-pw");
        File file = File.createTempFile("t003", ".docx");
        try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
            // "$userCode" is filled with the logged-in user's code, so the built report must read
            // "Prepared by reporter".
            doc.createParagraph().createRun().setText("Prepared by $userCode");
            doc.write(out);
        }
        Map<String, Object> params = params("application", "sales", "module", "built", "name", "ByUser");
        String reportID = generated(file, "byuser.docx", params);
        MockHttpServletResponse response = download(reportID);
        try (XWPFDocument report = new XWPFDocument(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            assertEquals("Prepared by reporter", report.getParagraphs().get(0).getText());
        }

        // built at once and streamed (report/direct/download)
        String templateID = ((ReportTemplate) ((SearchDTO<?>) PlatformTestSupport.service("reportmpllist", params)).getItems().get(0)).getUuid();
        response = new MockHttpServletResponse();
        ServletActionContext.setResponse(response);
        // The direct download builds the report at once and streams it into the response set on
        // the line before, without any status polling.
        execute("reportdirectdownload", new FileDownloadAction(), params("templateID", templateID));
        try (XWPFDocument report = new XWPFDocument(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            assertEquals("Prepared by reporter", report.getParagraphs().get(0).getText());
        }

        // a deleted report is no longer downloaded
        PlatformTestSupport.service("reportfiledelete", params("reportID", reportID));
        try {
            execute("reportfiledownload", new FileDownloadAction(), params("reportID", reportID));
            fail("downloaded a deleted report");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void spreadsheetReportOfAJxls2TemplateIsBuiltAndDownloaded() throws Exception {
        PlatformTestSupport.login("reporter", "reporter-pw");
        File file = File.createTempFile("t003", ".xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Cell cell = book.createSheet("r").createRow(0).createCell(0);
            cell.setCellValue("Prepared by ${userCode}");
            Comment area = book.getSheetAt(0).createDrawingPatriarch().createCellComment(book.getCreationHelper().createClientAnchor());
            // The jx:area comment on A1 marks the template area, and version "2" is passed with
            // the template's params.
            area.setString(book.getCreationHelper().createRichTextString("jx:area(lastCell=\"A1\")"));
            cell.setCellComment(area);
            book.write(out);
        }
        MockHttpServletResponse response = download(generated(file, "byuser.xlsx",
                params("application", "sales", "module", "sheets", "name", "ByUser", "version", "2")));
        try (XSSFWorkbook report = new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            assertEquals("Prepared by reporter", report.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
        }
    }

    @Test
    public void reportWhoseBuiltFileIsNotStoredIsNotMarkedReady() throws Exception {
        ReportDocumentBO reports = WebContext.INSTANCE.cache().getBean(ReportDocumentBO.class);
        ReportDocument report = new ReportDocument();
        report.setReportID("t003-unstored");
        report.setReportName("Unstored");
        // The report is saved with no file, so reportStatus below has no stored content to mark as
        // ready.
        report.setUuid(reports.reportSave(report));
        // the built file is gone (its temporary folder was cleaned) before its content is stored
        File built = new File(Files.createTempDirectory("t003").toFile(), "gone.docx");
        try {
            reports.reportStatus(report, built, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            fail("a report without stored content was reported ready");
        } catch (WebOSBOException expected) {
        }
        // After the failed update, the report's status is still 0.
        assertEquals(0, reports.reportStatus("t003-unstored").getStatus());
    }

    /** Stores the template, has its report built in the background and returns the report's id. */
    private static String generated(File file, String name, Map<String, Object> params) throws Exception {
        FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params));
        upload.builderFileAsUpload(file, "file", name);
        ReportTemplate template = (ReportTemplate) execute("reportmplcreate", upload, params);

        String reportID = ((IdentityDTO) PlatformTestSupport.service("reportfilegenerator", params("templateID", template.getUuid()))).getUuid();
        // Status 0 keeps the loop polling every 500 ms, for at most 60 rounds (about 30 seconds).
        // The loop stops as soon as the service answers anything else, and that answer must be 2.
        Object status = 0;
        for (int i = 0; i < 60 && Integer.valueOf(0).equals(status); i++) {
            Thread.sleep(500);
            status = PlatformTestSupport.service("reportstatuscheckingservice", params("reportID", reportID));
        }
        assertEquals(2, status);
        return reportID;
    }

    private static MockHttpServletResponse download(String reportID) {
        // A fresh ActionContext and mock response make the download's bytes land in the response
        // returned here, apart from any earlier download.
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        MockHttpServletResponse response = new MockHttpServletResponse();
        ServletActionContext.setResponse(response);
        execute("reportfiledownload", new FileDownloadAction(), params("reportID", reportID));
        return response;
    }

    static Object execute(String name, AbstractBaseAction action, Map<String, Object> params) {
        // The service's DTO supplies the class used to fetch its bean by name below.
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem(name);
        // the service's page, served on the start's site, on the request as the dispatcher puts it (as service does)
        if (action.getHttpServletRequest() == null) {
            if (ActionContext.getContext() == null) {
                ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
            }
            ServletActionContext.setRequest(new MockHttpServletRequest());
        }
        PlatformTestSupport.page(action, dto);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dto.getClazz());
        // Only the data of the execution result is returned; the callers cast it to the type each
        // service produces.
        return marker.execution(action, dto, params).getData();
    }

}
