/*
 * Drives the online co-editing services against a local HTTP server that plays the editor. Class
 * setup turns the online mode on, creates the docuser account, starts the server and registers its
 * URL through FileOnlineStateBO, so whatever the platform posts lands in the shared envelopes
 * list. Each test uploads a document through the docxupload data service inside an activated
 * request context, then calls the services by name and checks the returned objects. For update and
 * close it also checks the last two envelopes the server recorded. The server and the list are
 * static and shared by all tests, so envelope checks read from the end of the list rather than
 * from index zero.
 */
package com.inet.xportal.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.bo.FileOnlineStateBO;
import com.inet.xportal.nosql.web.data.OnlineProfileDTO;
import com.inet.xportal.nosql.web.model.FileOnlineState;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.FileUploadDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.enterprise.context.control.RequestContextController;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.shiro.config.Ini;
import org.apache.shiro.util.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Online co-editing (docx/online/create|update|close) with the online mode on. The online-editor server is a small
 * HTTP server in the test at 127.0.0.1: it registers itself in fileonline-state as the editor does and answers each
 * envelope the platform posts with SUCCESS.
 */
public class DocumentOnlineServicesTest {

    /**
     * Started once in onlineMode and stopped in stopEditor. The port it gets is read back to build
     * the registered callback URL.
     */
    private static HttpServer editor;

    /**
     * Written from the HTTP server's handler threads and read from the test thread, hence the
     * copy-on-write list. It is never cleared, so it keeps the envelopes of every test that ran
     * before.
     */
    private static final List<JSONObject> envelopes = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void onlineMode() throws Exception {
        PlatformTestSupport.platform();
        // The online services checked below depend on this flag, and the account built next is the
        // one every test logs in with.
        PlatformTestSupport.settings("[main]", "onlineMode = true", "onlinedit.folder = online");
        Ini ini = new Ini();
        // Shiro Ini account line: password docuser-pw, and the roles firm_user and firm_admin
        // under the smartcloud key.
        ini.load("[account]\ndocuser = pwd[docuser-pw] smartcloud[firm_user,firm_admin]\n");
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));

        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        editor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        editor.createContext("/online", exchange -> {
            // Each posted body is parsed as one JSON object and kept. A body that is not JSON
            // makes fromObject throw, so the lines below never run and that exchange gets no
            // SUCCESS answer.
            envelopes.add(JSONObject.fromObject(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)));
            byte[] answer = "SUCCESS".getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte length of the UTF-8 answer, 7 for SUCCESS, so the client
            // reads a fixed-length body.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        editor.start();
        // Registers the callback URL together with the websocket path. The first test expects the
        // profile to report that path back unchanged.
        WebContext.INSTANCE.cache().getBean(FileOnlineStateBO.class)
                .register("http://127.0.0.1:" + editor.getAddress().getPort() + "/online", "ws://127.0.0.1/editor");
    }

    @AfterClass
    public static void stopEditor() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        editor.stop(0);
    }

    @Test
    public void ownerOpensEditsAndShutsDownADocumentOnTheEditorServer() throws Exception {
        // The services run in a CDI request scope. The context is activated here and deactivated
        // in finally, so it is closed even when an assertion fails.
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
        try {
            PlatformTestSupport.login("docuser", "docuser-pw");
            // A real docx written with POI, so the upload receives a valid Word file.
            File file = File.createTempFile("t003", ".docx");
            try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
                doc.createParagraph().createRun().setText("draft");
                doc.write(out);
            }
            FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(PlatformTestSupport.params()));
            upload.builderFileAsUpload(file, "file", "draft.docx");
            // Runs the upload by name: the DTO gives the bean class, the bean is fetched by name
            // and class and executed with the folder parameter, and its data is a ListDTO whose
            // first element carries the new document id.
            DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem("docxupload");
            List<?> uploaded = ((ListDTO<?>) ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("docxupload", dto.getClazz()))
                    .execution(upload, dto, PlatformTestSupport.params("folder", "t003")).getData()).getElements();
            String id = ((FileUploadDTO) uploaded.get(0)).getUuid();

            // Opening the document as its owner must give a registered profile with edit
            // permission and the websocket path given at registration.
            OnlineProfileDTO profile = (OnlineProfileDTO) PlatformTestSupport.service("docxonlinecreate", PlatformTestSupport.params("docID", id, "redirect", "false"));
            assertTrue(profile.isRegistered());
            assertEquals("ws://127.0.0.1/editor", profile.getWsPath());
            assertEquals("edit", profile.getPermission());
            // The stored online state must list docuser as owner and the profile just created as
            // its first member.
            FileOnlineState state = WebContext.INSTANCE.cache().getBean(FileOnlineStateBO.class).loadByMember(id, "docuser");
            assertEquals("docuser", state.getOwner());
            assertEquals(profile.getProfileID(), state.getMembers().get(0).getProfileID());

            PlatformTestSupport.service("docxonlineupdate", PlatformTestSupport.params("docID", id));
            PlatformTestSupport.service("docxonlineclose", PlatformTestSupport.params("docID", id, "shutdown", "true"));
            // the editor gets the update and the shutdown of the owner's profile
            int n = envelopes.size();
            // Earlier tests may already have added envelopes to the shared list, so only a lower
            // bound on the count is checked. The message prints the whole list when the check
            // fails.
            assertTrue(envelopes.toString(), n >= 2);
            String[] roles = { "UPDATE", "SHUTDOWN" };
            for (int i = 0; i < roles.length; i++) {
                // With n envelopes, i = 0 reads index n-2 (UPDATE) and i = 1 reads index n-1
                // (SHUTDOWN). For example, n = 5 gives indices 3 and 4.
                JSONObject envelope = envelopes.get(n - 2 + i);
                assertEquals(roles[i], envelope.getString("role"));
                assertEquals(profile.getProfileID(), envelope.getString("profileID"));
                assertEquals(id, envelope.getString("contentID"));
            }

            // a mimetype the editor does not open is refused
            Map<String, Object> plain = PlatformTestSupport.params();
            // The file is left empty. The test expects the upload itself to pass and the create
            // call on it to be refused.
            File text = File.createTempFile("t003", ".zip");
            upload = new FileUploadAction(PlatformTestSupport.action(plain));
            upload.builderFileAsUpload(text, "file", "notes.zip");
            uploaded = ((ListDTO<?>) ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("docxupload", dto.getClazz()))
                    .execution(upload, dto, PlatformTestSupport.params("folder", "t003")).getData()).getElements();
            // Only a WebOSBOException counts as a refusal. A normal return reaches fail, and any
            // other exception fails the test.
            try {
                PlatformTestSupport.service("docxonlinecreate", PlatformTestSupport.params("docID", ((FileUploadDTO) uploaded.get(0)).getUuid()));
                fail("opened a zip file in the online editor");
            } catch (WebOSBOException expected) {
            }
        } finally {
            // Runs even when an assertion fails, so the next test inherits neither the request
            // scope nor the login.
            request.deactivate();
            PlatformTestSupport.anonymous();
        }
    }

    @Test
    public void closingADocumentNeverOpenedOnlineAnswersTheDocument() throws Exception {
        // Same request-scope handling as the first test, closed again in finally.
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
        try {
            PlatformTestSupport.login("docuser", "docuser-pw");
            File file = File.createTempFile("t003", ".docx");
            try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
                doc.createParagraph().createRun().setText("closed");
                doc.write(out);
            }
            FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(PlatformTestSupport.params()));
            upload.builderFileAsUpload(file, "file", "closed.docx");
            DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem("docxupload");
            List<?> uploaded = ((ListDTO<?>) ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("docxupload", dto.getClazz()))
                    .execution(upload, dto, PlatformTestSupport.params("folder", "t003")).getData()).getElements();
            String id = ((FileUploadDTO) uploaded.get(0)).getUuid();

            // no online state is registered for it: closing keeps no session and answers the document
            ObjectDocument closed = (ObjectDocument) PlatformTestSupport.service("docxonlineclose", PlatformTestSupport.params("docID", id));
            // The document the service answers must be the one that was uploaded, identified by
            // its uuid.
            assertEquals(id, closed.getUuid());
        } finally {
            request.deactivate();
            PlatformTestSupport.anonymous();
        }
    }

    @Test
    public void newOdfDocumentIsMadeFromTheShippedBlankOne() {
        // This test activates no request context, unlike the other two.
        PlatformTestSupport.login("docuser", "docuser-pw");
        try {
            // Called with no parameters. The result must be a new ODF text document that has a
            // uuid and a size above zero.
            ObjectDocument made = (ObjectDocument) PlatformTestSupport.service("webodfmyfilecreate", PlatformTestSupport.params());
            assertTrue(StringUtils.hasLength(made.getUuid()));
            assertEquals("application/vnd.oasis.opendocument.text", made.getMimetype());
            assertTrue(made.getSize() > 0);
        } finally {
            PlatformTestSupport.anonymous();
        }
    }
}
