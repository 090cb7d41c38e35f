/*
 * Exercises the operations services end to end through PlatformTestSupport. Most tests log in as
 * the firm administrator via AccountAdministrationTest.firmAdmin, seed data directly through a
 * business object taken from WebContext's bean cache, then call a named service and check both its
 * answer and the stored state. The two file-server event tests switch on the private "fileserver"
 * flag of the loaded configuration by reflection and switch it off again in a finally block. The
 * @After hook drops the login after every test so that no role carries over into the next one.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.module.web.bo.MessageOfflineBO;
import com.inet.xportal.nosql.web.bo.CloudSchedulerBO;
import com.inet.xportal.nosql.web.bo.FileBO;
import com.inet.xportal.nosql.web.bo.FileOnlineStateBO;
import com.inet.xportal.nosql.web.bo.FileServerReportBO;
import com.inet.xportal.nosql.web.bo.FirmFeeServiceBO;
import com.inet.xportal.nosql.web.bo.RecordLogBO;
import com.inet.xportal.nosql.web.data.FileServerEnvelope;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileOnlineState;
import com.inet.xportal.nosql.web.model.FileServerReport;
import com.inet.xportal.nosql.web.model.FirmFeeService;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.model.RecordLogModel;
import com.inet.xportal.web.model.SchedulerModel;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Scheduler administration, audit reports, file-server sync, the paid-service check and the diagnostic endpoint. */
public class OperationsTest {

    /**
     * Runs after each test, so a test that logged in as firm administrator hands the shared
     * security context back as anonymous to whatever runs next.
     */
    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cronJobsAreRegisteredAtStart() {
        AccountAdministrationTest.firmAdmin();
        List<String> names = new ArrayList<>();
        for (SchedulerModel model : ((SearchDTO<SchedulerModel>) PlatformTestSupport.service("systemschedulerlist", params())).getItems()) {
            names.add(model.getBeanName());
        }
        // containsAll rather than equality, since the start may register more schedulers than
        // these two; the assertion message prints every registered bean name when one is missing.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("OrganizationSizeScheduler", "TemporaryFileCleanerScheduler")));
    }

    @Test
    public void malformedCronExpressionIsRefusedAndTheStoredOneKept() {
        AccountAdministrationTest.firmAdmin();
        CloudSchedulerBO bo = WebContext.INSTANCE.cache().getBean(CloudSchedulerBO.class);
        // The stored model is read before the refused update, so the last assertion can compare
        // the cron expression against whatever the start stored.
        SchedulerModel stored = bo.loadByName("OrganizationSizeScheduler");
        // "every day" is no cron expression, so the helper's result must be the refusal code, and
        // the update must leave the stored record untouched.
        assertEquals("EXPRESSION_INVALID", PlatformTestSupport.refusal("systemschedulerupdate",
                params("beanName", "OrganizationSizeScheduler", "expression", "every day")));
        assertEquals(stored.getCronExpression(), bo.loadByName("OrganizationSizeScheduler").getCronExpression());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sessionReportFiltersByUser() {
        AccountAdministrationTest.firmAdmin();
        // The log row is added directly through RecordLogBO with the current time as its modified
        // stamp, giving the report exactly one known row for user t004u.
        RecordLogModel log = new RecordLogModel();
        log.setUsercode("t004u");
        log.setApplication("mail");
        log.setModified(System.currentTimeMillis());
        WebContext.INSTANCE.cache().getBean(RecordLogBO.class).add(log);

        SearchDTO<RecordLogModel> report = (SearchDTO<RecordLogModel>) PlatformTestSupport.service("systemsessionreport", params("user", "t004u"));
        assertEquals(1, report.getItems().size());
        assertEquals("mail", report.getItems().get(0).getApplication());
        // An unknown user must give an empty item list, which shows the report filters by the user
        // parameter instead of returning every row.
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("systemsessionreport", params("user", "nobody"))).getItems().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void paidServicesOfTheFirmAreListed() {
        AccountAdministrationTest.firmAdmin();
        // The prefix comes from an action built with no parameters, which is the logged-in
        // administrator's context, so the registration lands in the firm the service then lists.
        String firm = PlatformTestSupport.action(params()).getFirmPrefix();
        WebContext.INSTANCE.cache().getBean(FirmFeeServiceBO.class).registered(firm, "t004-sms");
        SearchDTO<FirmFeeService> paid = (SearchDTO<FirmFeeService>) PlatformTestSupport.service("firmservicefeepaid", params());
        // anyMatch instead of a size check, because the firm may already have other paid services;
        // existed then confirms the business object's own lookup agrees.
        assertTrue(paid.getItems().stream().anyMatch(fee -> "t004-sms".equals(fee.getService())));
        assertTrue(WebContext.INSTANCE.cache().getBean(FirmFeeServiceBO.class).existed(firm, "t004-sms"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void odfFormatIsFoundByMediaType() {
        // No login is needed here: the ODF text media type maps to odt, and without a mimetype
        // parameter the service falls back to xlsx.
        Map<String, Object> format = (Map<String, Object>) PlatformTestSupport.service("systemodfformat",
                params("mimetype", "application/vnd.oasis.opendocument.text"));
        assertEquals("odt", format.get("extension"));
        assertEquals("xlsx", ((Map<String, Object>) PlatformTestSupport.service("systemodfformat", params())).get("extension"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void onlineStatisticsListTheSessionsOfOneHost() {
        AccountAdministrationTest.firmAdmin();
        FileOnlineStateBO bo = WebContext.INSTANCE.cache().getBean(FileOnlineStateBO.class);
        // Two rows on ws-t004 and one on ws-other, so a correct host filter that also skips the
        // marker row returns exactly doc-1.
        for (String[] row : new String[][] { { "1021-0208-7278", "ws-t004" }, { "doc-1", "ws-t004" }, { "doc-2", "ws-other" } }) {
            FileOnlineState state = new FileOnlineState();
            state.setContentID(row[0]);
            state.setWspath(row[1]);
            bo.add(state);
        }
        // the host's marker row is not a session
        SearchDTO<FileOnlineState> sessions = (SearchDTO<FileOnlineState>) PlatformTestSupport.service("onlinestatitics", params("host", "ws-t004"));
        assertEquals(1, sessions.getItems().size());
        assertEquals("doc-1", sessions.getItems().get(0).getContentID());
        // Without a host parameter the total is zero, not the count of every stored row.
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("onlinestatitics", params())).getTotal());
    }

    @Test
    public void pushTestMessageIsKeptForAReceiverWithoutDeviceOrSession() {
        AccountAdministrationTest.firmAdmin();
        // The receiver has neither a device nor a session, so the test message must end up in the
        // offline store, where queryMessage by receiver and sender finds it.
        assertEquals("SUCCESS", PlatformTestSupport.service("testpushmessage", params("sender", "t004admin", "receiver", "t004-jdoe")));
        SearchDTO<AckMessageImpl> kept = WebContext.INSTANCE.cache().getBean(MessageOfflineBO.class).queryMessage("t004-jdoe", "t004admin", 0, 0);
        assertEquals(1, kept.getTotal());
        assertEquals("hello!", kept.getItems().get(0).getMessage().get("content"));
        // the SMS test message names no organisation, so no gateway is asked
        assertEquals("SUCCESS", PlatformTestSupport.service("smspushmessage", params()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileServerSynchReportsTheDatabaseFilesOfTheAnnotatedStores() throws Exception {
        AccountAdministrationTest.firmAdmin();
        // The file is added under folder t004fs and its GridFS UUID read back; that UUID is the
        // key the report helper looks the file-server report up by.
        String gridfs = WebContext.INSTANCE.cache().getBean(FileBO.class).load(
                WebContext.INSTANCE.cache().getBean(FileBO.class).add("t004fs", "synch.txt", "text/plain", "synch".getBytes())).getGridfsUUID();
        // the service scans the web application's classes, as WEB-INF/lib holds them
        List<String> synched = ((ListDTO<String>) PlatformTestSupport.service("fileserversynch", params())).getElements();
        // The answer lists the class names of the stores that were synched, and FileBO must be
        // among them.
        assertTrue(synched.toString(), synched.contains(FileBO.class.getName()));
        FileServerReport report = report(gridfs);
        // The report keeps the folder as media/ plus the folder name, and keeps the original file
        // name.
        assertEquals("media/t004fs", report.getFilePath());
        assertEquals("synch.txt", report.getFileName());
        // a file already reported is sent again only on a resynch
        PlatformTestSupport.service("fileserversynch", params());
        // The report's UUID is the evidence: it stays the same after a plain synch and is a new
        // one after a resynch.
        assertEquals(report.getUuid(), report(gridfs).getUuid());
        PlatformTestSupport.service("fileserversynch", params("resynch", "true"));
        assertNotEquals(report.getUuid(), report(gridfs).getUuid());
    }

    @Test
    public void fileServerEventCopiesTheFileOnAFileServerNode() throws Exception {
        AccountAdministrationTest.firmAdmin();
        FileBO files = WebContext.INSTANCE.cache().getBean(FileBO.class);
        FileServerEnvelope envelope = new FileServerEnvelope();
        // configureBuilder fills the envelope's common fields from FileBO first; the test then
        // sets the GridFS ID, path and name of its own file.
        files.configureBuilder(envelope);
        envelope.setGridfsID(files.load(files.add("t004fs", "event.txt", "text/plain", "event".getBytes())).getGridfsUUID());
        envelope.setFilePath("media/t004ev");
        envelope.setFileName("event.txt");
        // The expected copy lies under the jboss.home.dir property at the envelope's path and
        // name. It is deleted first so a copy left by an earlier run cannot satisfy the checks.
        File copy = new File(System.getProperty("jboss.home.dir"), "media/t004ev/event.txt");
        copy.delete();
        // a node out of file-server mode keeps no copy
        WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(envelope);
        assertFalse(copy.exists());
        // The flag is a private field of the configuration object, so reflection sets it. The
        // finally resets it even if message throws, so later tests run with the node out of
        // file-server mode.
        Field mode = ConfigureLoader.INSTANCE.ini().getClass().getDeclaredField("fileserver");
        mode.setAccessible(true);
        mode.set(ConfigureLoader.INSTANCE.ini(), true);
        try {
            WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(envelope);
        } finally {
            mode.set(ConfigureLoader.INSTANCE.ini(), false);
        }
        // After the event in file-server mode, the copy holds the stored bytes "event", read back
        // as UTF-8.
        assertEquals("event", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void fileServerEventLeavesNoThumbnailOfAnImageItCannotScale() throws Exception {
        AccountAdministrationTest.firmAdmin();
        FileBO files = WebContext.INSTANCE.cache().getBean(FileBO.class);
        FileServerEnvelope envelope = new FileServerEnvelope();
        files.configureBuilder(envelope);
        envelope.setGridfsID(files.load(files.add("t004fs", "broken.png", "image/png", "no picture".getBytes())).getGridfsUUID());
        envelope.setFilePath("media/t004sc");
        envelope.setFileName("broken.png");
        // One size, 64, asks for a thumbnail in a 64 subfolder; the stored bytes are no PNG, so
        // that scaling cannot succeed.
        envelope.setMatrix(new int[] { 64 });
        File copy = new File(System.getProperty("jboss.home.dir"), "media/t004sc/broken.png");
        File thumbnail = new File(System.getProperty("jboss.home.dir"), "media/t004sc/64/broken.png");
        Field mode = ConfigureLoader.INSTANCE.ini().getClass().getDeclaredField("fileserver");
        mode.setAccessible(true);
        mode.set(ConfigureLoader.INSTANCE.ini(), true);
        try {
            WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(envelope);
        } finally {
            mode.set(ConfigureLoader.INSTANCE.ini(), false);
        }
        // The original is still copied although its thumbnail fails.
        assertTrue(copy.isFile());
        // the scaling fails, so no empty picture stands in the size folder to be served
        assertFalse(thumbnail.exists());
    }

    /**
     * Loads the file-server report whose gridfsID field equals the given UUID, using a QueryImpl
     * filter; the synch test compares the UUIDs it returns before and after each synch.
     */
    @SuppressWarnings("unchecked")
    private static FileServerReport report(String gridfs) {
        return WebContext.INSTANCE.cache().getBean(FileServerReportBO.class).load(new QueryImpl().field("gridfsID").equal(gridfs));
    }
}
