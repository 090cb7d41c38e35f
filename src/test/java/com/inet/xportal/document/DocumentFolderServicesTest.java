/*
 * Drives the document library's data services through PlatformTestSupport.service and a local
 * execute helper: personal folders and files, company folders and files, sharing, moving, inline
 * download and conversion to PDF and HTML. The class setup starts the platform once, builds the
 * docuser account with firm_user and firm_admin roles from an Ini section, and creates the peer
 * account through the firm account service so shares can name the peer. Tests that upload or
 * download first activate a CDI request scope and deactivate it in finally. Those that download
 * also put a Struts ActionContext with a mock servlet response in place where the download action
 * writes. Each test ends logged out.
 */
package com.inet.xportal.document;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.control.RequestContextController;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.shiro.authz.UnauthorizedException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.apache.struts2.ServletActionContext;
import org.springframework.mock.web.MockHttpServletResponse;
import org.apache.shiro.config.Ini;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.odftoolkit.odfdom.doc.OdfTextDocument;

/** Company document library (docx/firmfolder/*), personal folders and files (docx/myfolder/*, docx/myfile/*) and their PDF conversion. */
public class DocumentFolderServicesTest {

    /**
     * The peer's login name, and the member string handed to the share services.
     */
    private static final String PEER = "docpeer@smartcloud.example";

    @BeforeClass
    public static void accounts() {
        // Runs once for the class, so the accounts built here are shared by every test.
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        // One [account] entry: user docuser with its password and, under smartcloud, the roles
        // firm_user and firm_admin.
        ini.load("[account]\ndocuser = pwd[docuser-pw] smartcloud[firm_user,firm_admin]\n");
        // The parsed section is handed to the account service, which turns each entry into a login
        // the tests can use.
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
        // the peer is a member of the site's firm, an account of the store (a share names the firm's members)
        AccountAdministrationTest.firmAdmin();
        // The peer gets only firm_user, so it can own personal folders and receive shares but
        // holds no company role.
        PlatformTestSupport.service("ldapfirmacctcreate", params("username", "docpeer", "email", "docpeer@example.com", "roles", "firm_user"));
    }

    @After
    public void logout() {
        // Each test logs in itself; falling back to anonymous keeps one test's user from carrying
        // into the next.
        PlatformTestSupport.anonymous();
    }

    @Test
    public void myFolderIsCreatedForTheUserListedAndANameIsUniqueUnderItsParent() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        // Without a parentID the folder is placed under "ROOT" and owned by the user who is logged
        // in.
        FolderDocument created = (FolderDocument) PlatformTestSupport.service("docxmyfoldercreate", params("name", "Reports"));
        assertEquals("ROOT", created.getParentID());
        assertEquals("docuser", created.getOwner());

        // loadByName takes owner, parent and name, the same three values that make a folder name
        // unique.
        FolderDocument stored = WebContext.INSTANCE.cache().getBean(FolderDocumentBO.class).loadByName("docuser", "ROOT", "Reports");
        assertEquals(created.getUuid(), stored.getUuid());
        // Listing with no parameters gives the top-level folders of the logged-in user, here the
        // one just created.
        SearchDTO<?> list = (SearchDTO<?>) PlatformTestSupport.service("docxmyfolderlist", Collections.<String, Object>emptyMap());
        assertEquals(1, list.getItems().size());

        // a child under the new folder, then a second folder of the same name is refused, as is a missing name
        // and an unknown parent
        assertNotNull(PlatformTestSupport.service("docxmyfoldercreate", params("name", "2026", "parentID", created.getUuid())));
        // Three refused requests: a duplicate name under ROOT, an empty name and a parent id that
        // does not exist; each must end in WebOSBOException.
        for (Map<String, Object> bad : new Map[] { params("name", "Reports"), params("name", ""),
                params("name", "x", "parentID", "no-such-folder") }) {
            try {
                PlatformTestSupport.service("docxmyfoldercreate", bad);
                fail("stored " + bad);
            } catch (WebOSBOException expected) {
            }
        }
        // Listing by parent shows only the child "2026", not the parent folder itself.
        assertEquals(1, ((SearchDTO<?>) PlatformTestSupport.service("docxmyfolderlist", params("parent", created.getUuid()))).getItems().size());
    }

    @Test
    public void companyFolderIsOwnedByTheCompanyAndNeedsTheFirmAdminRole() throws Exception {
        PlatformTestSupport.login("docuser", "docuser-pw");
        // Company folders are stored with "COMPANY" as both owner and parent, which is how
        // loadByName finds them below.
        FolderDocument created = (FolderDocument) PlatformTestSupport.service("docxfirmfoldercreate", params("name", "Policies"));
        assertEquals("COMPANY", created.getOwner());
        assertEquals("COMPANY", created.getParentID());
        assertNotNull(WebContext.INSTANCE.cache().getBean(FolderDocumentBO.class).loadByName("COMPANY", "COMPANY", "Policies"));
        // The listing is asked for parent "ROOT", and its first item is expected to be the new
        // company folder.
        SearchDTO<?> list = (SearchDTO<?>) PlatformTestSupport.service("docxfirmfolderlist", params("parent", "ROOT"));
        assertEquals("Policies", ((FolderDocument) list.getItems().get(0)).getName());

        // a company file is stored in the company folder, listed, renamed by its name and deleted
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
        try {
            File file = File.createTempFile("t003", ".txt");
            Files.write(file.toPath(), "policy".getBytes(StandardCharsets.UTF_8));
            // The upload action wraps a fresh action, and builderFileAsUpload presents the temp
            // file as form field "file" named leave.txt.
            FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params()));
            upload.builderFileAsUpload(file, "file", "leave.txt");
            // Run through the helper, because the upload service must receive this upload action,
            // not a plain one.
            execute("docxfirmfileupload", upload, params("folder", created.getUuid()));
        } finally {
            request.deactivate();
        }
        SearchDTO<?> files = (SearchDTO<?>) PlatformTestSupport.service("docxfirmfilelist", params("folder", created.getUuid()));
        // A file in a company folder is owned by "COMPANY", like the folder.
        assertEquals("COMPANY", ((ObjectDocument) files.getItems().get(0)).getOwner());
        // Files are addressed by their current name, so the second rename must use "Leave.txt",
        // the name the first one gave.
        PlatformTestSupport.service("docxfirmfilerename", params("folder", created.getUuid(), "file", "leave.txt", "name", "Leave.txt"));
        PlatformTestSupport.service("docxfirmfilerename", params("folder", created.getUuid(), "file", "Leave.txt", "name", "holidays.txt"));
        PlatformTestSupport.service("docxfirmfiledelete", params("folder", created.getUuid(), "file", "holidays.txt"));
        // After the delete the folder's file count is zero.
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("docxfirmfilelist", params("folder", created.getUuid()))).getTotal());

        // the platform admin holds no firm_admin role
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("docxfirmfoldercreate", params("name", "Other"));
            fail("created without the firm admin role");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void myFileIsUploadedListedConvertedOnDownloadAndSharedWithAPeer() throws Exception {
        // One request scope spans upload, downloads, conversion and sharing, and is released in
        // the finally block.
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
        try {
            PlatformTestSupport.login("docuser", "docuser-pw");
            // The folder uuid is what the file services take as their folder parameter.
            String folder = ((FolderDocument) PlatformTestSupport.service("docxmyfoldercreate", params("name", "Drafts"))).getUuid();
            File file = File.createTempFile("t003", ".docx");
            // Both the document and the output stream are closed by the try block, so the file is
            // complete before it is uploaded.
            try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
                // a Word document always has its styles part and its section properties
                doc.createStyles();
                // Page width and height are given in twentieths of a point, the unit OOXML uses
                // for these values.
                CTSectPr section = doc.getDocument().getBody().addNewSectPr();
                section.addNewPgSz().setW(BigInteger.valueOf(11906));
                section.getPgSz().setH(BigInteger.valueOf(16838));
                CTPageMar margin = section.addNewPgMar();
                // 1440 twentieths of a point make one inch, used for all four margins.
                BigInteger inch = BigInteger.valueOf(1440);
                margin.setTop(inch);
                margin.setBottom(inch);
                margin.setLeft(inch);
                margin.setRight(inch);
                // This text is what the PDF and HTML checks below search for.
                doc.createParagraph().createRun().setText("Minutes of the meeting");
                doc.write(out);
            }
            FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params()));
            upload.builderFileAsUpload(file, "file", "minutes.docx");
            // The upload answers with a list of the stored documents; the first is the one just
            // sent, and its uuid is the docID for the services below.
            List<?> uploaded = ((ListDTO<?>) execute("docxmyfileupload", upload, params("folder", folder))).getElements();
            String id = ((ObjectDocument) uploaded.get(0)).getUuid();
            SearchDTO<?> list = (SearchDTO<?>) PlatformTestSupport.service("docxmyfilelist", params("folder", folder));
            // The stored document keeps the file name given at upload, minutes.docx, not the temp
            // file's name.
            assertEquals("minutes.docx", ((ObjectDocument) list.getItems().get(0)).getFile());

            // the attachment download hands the stored bytes and converts the document to PDF on the way
            ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
            ServletActionContext.setResponse(new MockHttpServletResponse());
            FileDownloadAction download = new FileDownloadAction();
            execute("docxmyfiledownload", download, params("folder", folder, "docID", id));
            // The attachment download must return exactly the uploaded bytes.
            assertArrayEquals(Files.readAllBytes(file.toPath()), IOUtils.toByteArray(download.getInputStream()));
            // A new response captures the conversion's output on its own, apart from the download
            // above.
            MockHttpServletResponse response = new MockHttpServletResponse();
            ServletActionContext.setResponse(response);
            execute("docxpdfconvert", new FileDownloadAction(), params("docID", id));
            // The converted body is parsed with PDFBox and must contain the paragraph written into
            // the Word file.
            assertEquals("application/pdf", response.getContentType());
            try (PDDocument converted = PDDocument.load(response.getContentAsByteArray())) {
                assertTrue(new PDFTextStripper().getText(converted).contains("Minutes of the meeting"));
            }

            // and viewed as HTML (docx/htmlview), written on the response
            AbstractBaseAction view = PlatformTestSupport.action(params());
            // The HTML view writes to the action's own servlet response, which is expected to be a
            // mock that can be read back as a string.
            execute("docxhtmlview", view, params("docID", id));
            assertTrue(((MockHttpServletResponse) view.getHttpServletResponse()).getContentAsString().contains("Minutes of the meeting"));

            // what a peer sees: the shared documents of the folders shared with him
            PlatformTestSupport.service("docxmyfoldershare", params("folder", folder, "members", PEER));
            PlatformTestSupport.service("docxmyfileshare", params("folder", folder, "docID", id, "members", PEER));
            PlatformTestSupport.login(PEER, "unchecked");
            // The peer's list of documents shared with him must start with the shared file.
            SearchDTO<?> shared = (SearchDTO<?>) PlatformTestSupport.service("docxmyfileppshare", params());
            assertEquals(id, ((ObjectDocument) shared.getItems().get(0)).getUuid());
            // The peer's own file list stays empty: a shared file is not counted as one of his
            // files.
            assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("docxmyfilelist", params())).getTotal());
        } finally {
            // Cleared in finally so the thread does not keep this test's context and response.
            ActionContext.setContext(null);
            request.deactivate();
        }
    }

    @Test
    public void myFileIsMovedIntoTheDestinationFolder() throws Exception {
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
        try {
            PlatformTestSupport.login("docuser", "docuser-pw");
            String from = ((FolderDocument) PlatformTestSupport.service("docxmyfoldercreate", params("name", "Inbox"))).getUuid();
            String to = ((FolderDocument) PlatformTestSupport.service("docxmyfoldercreate", params("name", "Archive"))).getUuid();
            File file = File.createTempFile("t003", ".txt");
            Files.write(file.toPath(), "memo".getBytes(StandardCharsets.UTF_8));
            FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params()));
            upload.builderFileAsUpload(file, "file", "memo.txt");
            String id = ((ObjectDocument) ((ListDTO<?>) execute("docxmyfileupload", upload, params("folder", from))).getElements().get(0)).getUuid();
            // The move names the source folder, the destination folder and the document.
            PlatformTestSupport.service("docxmyfilemove", params("folder", from, "destfolder", to, "docID", id));
            // After the move the source folder is empty, and the destination lists the file under
            // its original name.
            assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("docxmyfilelist", params("folder", from))).getTotal());
            SearchDTO<?> moved = (SearchDTO<?>) PlatformTestSupport.service("docxmyfilelist", params("folder", to));
            assertEquals("memo.txt", ((ObjectDocument) moved.getItems().get(0)).getFile());
        } finally {
            request.deactivate();
        }
    }

    @Test
    public void myFolderIsNotMovedIntoItselfOrItsOwnSubfolder() throws Exception {
        // Run as the peer, so these folders are kept apart from docuser's.
        PlatformTestSupport.login(PEER, "unchecked");
        FolderDocument created = (FolderDocument) PlatformTestSupport.service("docxmyfoldercreate", params("name", "Projects"));
        String parent = created.getUuid();
        String child = ((FolderDocument) PlatformTestSupport.service("docxmyfoldercreate", params("name", "2027", "parentID", parent))).getUuid();
        // The child is tried first, then the folder itself; each move must be refused with
        // WebOSBOException.
        for (String dest : new String[] { child, parent }) {
            try {
                PlatformTestSupport.service("docxmyfoldermove", params("folder", parent, "destfolder", dest));
                fail("a folder was moved into " + (dest.equals(parent) ? "itself" : "its own subfolder"));
            } catch (WebOSBOException expected) {
            }
        }
        // After both refusals the folder is still directly under ROOT, read by owner and id.
        assertEquals("ROOT", WebContext.INSTANCE.cache().getBean(FolderDocumentBO.class).loadByID(created.getOwner(), parent).getParentID());
    }

    @Test
    public void myOdtFileIsServedInlineToTheEditor() throws Exception {
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
        try {
            PlatformTestSupport.login(PEER, "unchecked");
            String folder = ((FolderDocument) PlatformTestSupport.service("docxmyfoldercreate", params("name", "Editing"))).getUuid();
            File file = File.createTempFile("t003", ".odt");
            // A text document with one paragraph, saved to the temp file that is uploaded below.
            OdfTextDocument odt = OdfTextDocument.newTextDocument();
            odt.newParagraph("Draft of the statute");
            odt.save(file);
            FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params()));
            upload.builderFileAsUpload(file, "file", "statute.odt");
            String id = ((ObjectDocument) ((ListDTO<?>) execute("docxmyfileupload", upload, params("folder", folder))).getElements().get(0)).getUuid();
            ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
            ServletActionContext.setResponse(new MockHttpServletResponse());
            FileDownloadAction inline = new FileDownloadAction();
            // view=inline asks for the document as content for the editor rather than as an
            // attachment.
            execute("docxmyfiledownload", inline, params("folder", folder, "docID", id, "view", "inline"));
            assertNotNull("no content was served inline", inline.getInputStream());
            // The inline stream must carry the stored ODT bytes unchanged.
            assertArrayEquals(Files.readAllBytes(file.toPath()), IOUtils.toByteArray(inline.getInputStream()));
        } finally {
            ActionContext.setContext(null);
            request.deactivate();
        }
    }

    @Test
    public void myOdtFileIsSavedAsPdfWithItsText() throws Exception {
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
        try {
            PlatformTestSupport.login("docuser", "docuser-pw");
            File file = File.createTempFile("t003", ".odt");
            OdfTextDocument odt = OdfTextDocument.newTextDocument();
            odt.newParagraph("Agenda of the board");
            odt.save(file);
            FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params()));
            upload.builderFileAsUpload(file, "file", "agenda.odt");
            // This upload passes no folder parameter and is still stored, giving a document id for
            // the conversion.
            List<?> uploaded = ((ListDTO<?>) execute("docxmyfileupload", upload, params())).getElements();
            ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
            ServletActionContext.setResponse(new MockHttpServletResponse());
            FileDownloadAction pdf = new FileDownloadAction();
            // The save-to-PDF service leaves the PDF on the download action's stream, not on the
            // servlet response.
            execute("webodfmyfilesave2pdf", pdf, params("docID", ((ObjectDocument) uploaded.get(0)).getUuid()));
            try (PDDocument converted = PDDocument.load(pdf.getInputStream())) {
                assertTrue(new PDFTextStripper().getText(converted).contains("Agenda of the board"));
            }
        } finally {
            ActionContext.setContext(null);
            request.deactivate();
        }
    }

    /**
     * Runs a data service with a caller-chosen action, so upload and download actions reach the
     * service. It finds the service's descriptor by name, fetches the bean under that name and the
     * descriptor's class, and returns the data of the result.
     */
    private static Object execute(String name, AbstractBaseAction action, Map<String, Object> params) {
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dto.getClazz());
        return marker.execution(action, dto, params).getData();
    }

}
