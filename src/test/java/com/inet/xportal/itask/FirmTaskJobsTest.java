/*
 * Exercises the firm task and request data services end to end as a signed-in user who holds both
 * the firm user and workflow admin roles. Before each test the platform is built and the worker
 * account is signed in. After each test the Struts action context is cleared and the subject goes
 * back to anonymous. Services run either through PlatformTestSupport.service or through onSite,
 * which stores one office site on first use in the static siteID, shares it across all tests, and
 * runs each service on a FileUploadAction page of that site. Process tests chain graph, form,
 * submit and openTask to get an assigned graph, its form, a started request and that request's
 * open task. Report tests generate a workbook on the start's site, poll until it is ready, and
 * download it into a mock response.
 */
package com.inet.xportal.itask;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.workflow.web.model.ProcessActorModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.data.TaskFormDTO;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.itask.webdav.XGateContentFactory;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.report.ReportOutput;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.struts.StrutsContext;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.inject.Container;
import com.opensymphony.xwork2.inject.ContainerBuilder;
import com.inet.xportal.nosql.web.data.FileDTO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.enterprise.context.control.RequestContextController;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.views.velocity.VelocityManager;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The firm task/request jobs, for a firm user who is also workflow administrator. */
public class FirmTaskJobsTest {

    /**
     * Runs before every test: sets up the platform, caches an account "worker" holding both firm
     * roles, and signs it in. Every service call below therefore runs as that user unless a test
     * signs in someone else.
     */
    @Before
    public void worker() {
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("worker", "pw".toCharArray(), "smartcloud_firm_user,smartcloud_workflow_admin");
        PlatformTestSupport.login("worker", "pw");
    }

    @After
    public void logout() {
        // Drops the thread's Struts action context, including the one workbook installs, so no
        // test inherits another's context. Then the subject goes back to anonymous.
        ActionContext.setContext(null);
        PlatformTestSupport.anonymous();
    }

    private static <T> T bean(Class<T> type) {
        // Looks a business object up by its type in the web context's bean cache.
        return WebContext.INSTANCE.cache().getBean(type);
    }

    private static TaskRequest request(String subject) {
        // Stores a request directly through TaskRequestBO, skipping the submit service, with the
        // worker as requestor, the process name Permits and status CREATED.
        TaskRequest request = new TaskRequest();
        request.setSubject(subject);
        request.setRequestor("worker");
        request.setName("Permits");
        request.setStatus("CREATED");
        // The id that add returns is written back into the request, so callers can load it or pass
        // it as a service parameter.
        request.setUuid(bean(TaskRequestBO.class).add(request));
        return request;
    }

    /**
     * Id of the office site that onSite stores on first use. It is static, so all tests of the
     * class share one site and everything stored under it. It stays null until a test calls
     * onSite, and the after-class cleanup relies on that.
     */
    private static String siteID;

    /** The office site, cached under the start's prefix, leaves the site cache: later classes find the start's site by it. */
    @AfterClass
    public static void officeSiteUncached() {
        // If no test reached onSite, no site was cached, so there is nothing to remove.
        if (siteID != null) {
            SiteManager.INSTANCE.cache().removeItem(siteID);
        }
    }

    /**
     * One Struts container, built once, put into every page action's value stack by onPage and
     * handed to the Velocity manager in requestFormTellsWhoStartsItsProcess.
     */
    private static final Container STRUTS = new ContainerBuilder().create(true);

    /** Calls a service on a page of a site the test stores, as the page request of that site's firm does. */
    private static Object onSite(String name, Map<String, Object> params) {
        if (siteID == null) {
            // On first use, adds a site with organisation organ-1 and firm context town, and
            // caches a SiteDTO for it. The zone organ-1 and context town that later tests assert
            // come from here, not from any service parameter.
            SiteDataModel site = new SiteDataModel();
            site.setName("Town office");
            site.setOrganiId("organ-1");
            site.setFirmContext("town");
            siteID = bean(SiteBO.class).add(site);
            SiteManager.INSTANCE.cache().setItem(siteID, new SiteDTO(siteID, "smartcloud", "/town"));
        }
        return onPage(siteID, name, params);
    }

    private static Object onPage(String siteID, String name, Map<String, Object> params) {
        // The plain action built from params only lends its web scope, servlet request and
        // response to the upload page action below.
        AbstractBaseAction plain = PlatformTestSupport.action(params);
        // the page action of an upload form, as the submit page has
        AbstractBaseAction action = new FileUploadAction(new PageDTO(siteID, "page", "/task", false), plain.getWebScope(), params,
                plain.getHttpServletRequest(), plain.getHttpServletResponse());
        // the Struts container a request's value stack carries, which renders the forms
        action.getValueStack().getContext().put(ActionContext.CONTAINER, STRUTS);
        // Finds the service descriptor by name, fetches the bean registered under that name with
        // the descriptor's class, and runs it. Only the data of the result is returned. If the
        // cache has no item for the name, the descriptor is null and getClazz fails.
        DataServiceDTO service = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, service.getClazz());
        // The service gets a fresh copy of params, so whatever it does to its map leaves the
        // caller's map, which the action also holds, as it was.
        return marker.execution(action, service, new HashMap<String, Object>(params)).getData();
    }

    @Test
    public void ownRequestsAreListedForTheirRequestor() {
        request("Building permit");
        // The service is called without a site page. The request just stored is the first item, so
        // its subject is checked there.
        SearchDTO<?> mine = (SearchDTO<?>) PlatformTestSupport.service("firmtaskprocessmyrequest", params());
        assertEquals("Building permit", ((TaskRequest) mine.getItems().get(0)).getSubject());
        // From here on the caller is an account without the firm_user role (per the failure
        // message), so listing must throw UnauthorizedException. The empty catch is the passing
        // case.
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("firmtaskprocessmyrequest", params());
            fail("requests were listed to a user without the firm_user role");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void commentIsAddedToTheRequest() {
        TaskRequest request = request("Tree removal");
        // The "task" parameter carries the request's uuid. The returned note names the signed-in
        // user as sender, and reloading the request shows the note was persisted as its first
        // comment.
        TaskNote note = (TaskNote) PlatformTestSupport.service("firmtaskcommentcreate", params("task", request.getUuid(), "note", "Call me"));
        assertEquals("worker", note.getSenderCode());
        TaskRequest stored = bean(TaskRequestBO.class).load(request.getUuid());
        assertEquals("Call me", stored.getComments().get(0).getNote());
        try {
            // An id that matches no stored request must raise WebOSBOException rather than create
            // a comment.
            PlatformTestSupport.service("firmtaskcommentcreate", params("task", "5f0000000000000000000000", "note", "x"));
            fail("a comment was taken for an unknown request");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void scannedPagesAreStoredAsAPdfInTheFolder() {
        // Only a folder is passed. The service returns a file descriptor whose name ends in .pdf,
        // and loading the stored binary by its uuid shows the folder was kept.
        FileDTO file = (FileDTO) PlatformTestSupport.service("firmtaskscannerupload", params("folder", "scan-1"));
        assertTrue(file.getFile().endsWith(".pdf"));
        assertEquals("scan-1", bean(TaskBinaryBO.class).load(file.getUuid()).getFolder());
    }

    @Test
    public void warehouseSealsARequest() {
        TaskRequest request = request("Archive me");
        // The sealed flag is checked on both the returned request and a fresh load, so the seal is
        // known to be stored and not only returned.
        TaskRequest sealed = (TaskRequest) PlatformTestSupport.service("requestdatawarehouseseal", params("request", request.getUuid()));
        assertTrue(sealed.isSealed());
        assertTrue(bean(TaskRequestBO.class).load(request.getUuid()).isSealed());
        try {
            // The failure case goes through the load service of the warehouse, not the seal
            // service.
            PlatformTestSupport.service("requestdatawarehouseload", params("request", "5f0000000000000000000000"));
            fail("an unknown request was loaded");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void requesterReportIsRendered() {
        request("Shed permit");
        // Renders the requester report for the worker as HTML. "Permits" is the process name that
        // request() sets, so finding it shows the worker's request went into the report.
        ReportOutput report = (ReportOutput) PlatformTestSupport.service("firmtaskreportrequester", params("requester", "worker"));
        assertEquals("text/html", report.getMimetype());
        // the worker's request is in it, grouped by its process
        assertTrue(report.getContent().contains("Permits"));
    }

    @Test
    public void actorIsMappedInTheSitesZone() {
        // Only the actor and username are passed. The zone and context on the stored mapping come
        // from the site that onSite created.
        ActorMapModel map = (ActorMapModel) onSite("firmtaskactormapcreate", params("actor", "reviewer", "username", "ann"));
        ActorMapModel stored = bean(ActorMapBO.class).load(map.getUuid());
        assertEquals("organ-1", stored.getZone());
        assertEquals("town", stored.getContext());
        assertEquals("ann", stored.getUsername());
        try {
            // A mapping without a username must be refused with WebOSBOException.
            onSite("firmtaskactormapcreate", params("actor", "reviewer"));
            fail("an actor was mapped without a user");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void pluginServicesAreRegisteredByType() {
        ListDTO<?> plugins = (ListDTO<?>) PlatformTestSupport.service("firmtaskpluginsvctype", params());
        // The element list is serialised with json-lib, and its text must contain a beanName entry
        // for firmtaskprocessload.
        assertTrue(String.valueOf(net.sf.json.JSONSerializer.toJSON(plugins.getElements())).contains("\"beanName\":\"firmtaskprocessload\""));
    }

    @Test
    public void fileOfARequestIsReadAndWrittenBackThroughTheWebdavFactory() throws Exception {
        // A scanned upload supplies a stored PDF to work on. The WebDAV factory is fetched by bean
        // name.
        FileDTO scan = (FileDTO) PlatformTestSupport.service("firmtaskscannerupload", params("folder", "dav-1"));
        XGateContentFactory dav = WebContext.INSTANCE.cache().getBean("XGateContentFactory", XGateContentFactory.class);
        File store = new File(System.getProperty("java.io.tmpdir"), "dav-store");
        // read copies the stored content into the given file and returns a descriptor with the
        // same uuid. The file is decoded as ISO-8859-1 so each byte maps to one character before
        // the %PDF header is checked.
        assertEquals(scan.getUuid(), dav.read("token", scan.getUuid(), store).getUuid());
        assertTrue(new String(FileUtils.readFileToByteArray(store), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        FileUtils.write(store, "edited in the office", StandardCharsets.UTF_8);
        // write stores the file's new text as the content of the same uuid. Reading it into a
        // second file proves the stored content changed.
        dav.write("token", scan.getUuid(), store);
        File again = new File(System.getProperty("java.io.tmpdir"), "dav-again");
        dav.read("token", scan.getUuid(), again);
        assertEquals("edited in the office", FileUtils.readFileToString(again, StandardCharsets.UTF_8));
        // An id with no stored file gives null from read, not an exception.
        assertEquals(null, dav.read("token", "5f0000000000000000000000", again));
    }

    /** A process graph of the site's zone: the actor "clerk" may start it and works on its task; the worker is a clerk. */
    private static String graph(String name) {
        // The nanoTime suffix keeps each graph id unique. Site data persists across the tests of
        // the class, so counts and report rows stay per test.
        String graph = name + "-" + System.nanoTime();
        // Assigns the actor clerk to the graph in the site's zone, then maps the worker to clerk.
        // Both steps come before any submit, so the worker may start the process and sees its
        // task.
        onSite("firmtaskprocessassign", params("graph", graph, "actor", "clerk"));
        onSite("firmtaskactormapcreate", params("actor", "clerk", "username", "worker"));
        return graph;
    }

    /** The worker's request on the form, submitted, as stored once its process started. */
    private static TaskRequest submit(TaskUIForm form, String subject) {
        // The submit service's return is reloaded, so callers see the stored state once the
        // process started, such as the status and process uuid.
        TaskRequest request = (TaskRequest) onSite("firmtaskprocesssubmit", params("form", form.getUuid(), "subject", subject));
        return bean(TaskRequestBO.class).load(request.getUuid());
    }

    /** The open task of the request in the signed-in user's open list, or null. */
    private static TaskHistory openTask(TaskRequest request) {
        // Walks the signed-in user's open list and matches on the request's uuid. Returning null
        // when nothing matches is what lets tests assert a task has closed.
        for (Object item : ((ListDTO<?>) onSite("firmtaskprocessopenlist", params())).getElements()) {
            if (request.getUuid().equals(((TaskOpenDTO) item).getRequest().getUuid())) {
                return ((TaskOpenDTO) item).getHistory();
            }
        }
        return null;
    }

    private static TaskUIForm form(String graph, String content) {
        // Stores a form bound to the graph directly through TaskUIFormBO, with the given content
        // and a name derived from the graph.
        TaskUIForm form = new TaskUIForm();
        form.setGraphID(graph);
        form.setName("Form of " + graph);
        form.setContent(content);
        form.setUuid(bean(TaskUIFormBO.class).add(form));
        return form;
    }

    @Test
    public void submittedRequestIsWorkedFromTheClerksOpenListToItsHistory() {
        TaskRequest request = submit(form(graph("fence"), "<p/>"), "Fence permit");
        // A submitted request moves to SUBMITTED, and its one open task lists exactly the actor
        // clerk.
        assertEquals("SUBMITTED", request.getStatus());
        TaskHistory open = openTask(request);
        assertEquals(Arrays.asList("clerk"), open.getActors());
        // Executing the task with a note returns a task of the request's process. The asserts show
        // that this single step completes the process instance, sets the request to COMPLETED and
        // stores the note as the first comment.
        TaskModel done = (TaskModel) onSite("firmtaskprocessexecutor", params("task", open.getTaskID(), "note", "Approved"));
        assertEquals(request.getProcessUUID(), done.getProcessUUID());
        assertEquals("Completed", bean(ProcessInstanceBO.class).load(request.getProcessUUID()).getStatus());
        TaskRequest stored = bean(TaskRequestBO.class).load(request.getUuid());
        assertEquals("COMPLETED", stored.getStatus());
        assertEquals("Approved", stored.getComments().get(0).getNote());
        // The executed task must leave the open list, and the history service must report the
        // worker as processor with a completion time set.
        assertNull(openTask(request));
        TaskHistory step = (TaskHistory) ((SearchDTO<?>) PlatformTestSupport.service("firmtaskprocesshistory",
                params("request", request.getUuid()))).getItems().get(0);
        assertEquals("worker", step.getProcessor());
        assertTrue(step.getCompletedTime() > 0);
        try {
            // A task already executed must not run again.
            onSite("firmtaskprocessexecutor", params("task", open.getTaskID()));
            fail("a closed task was executed again");
        } catch (WebOSBOException expected) {
        }
        try {
            // Listing a history without the request parameter must be refused.
            PlatformTestSupport.service("firmtaskprocesshistory", params());
            fail("a history was listed without its request");
        } catch (WebOSBOException expected) {
        }
    }

    /** A step of the clerk and the reviewer, signed by the worker, a clerk: only the clerk's place takes the worker's name. */
    @Test
    public void signedFormNamesTheSignerOnlyInHisActorsPlace() throws Exception {
        String graph = graph("seal");
        // Adds reviewer to the same graph, but only clerk is mapped to the worker, so the worker
        // signs as clerk alone.
        onSite("firmtaskprocessassign", params("graph", graph, "actor", "reviewer"));
        TaskRequest request = submit(form(graph, "<p/>"), "Seal permit");
        // The worker's profile supplies the first name that replaces the placeholder and a
        // signature byte array.
        UserProfileModel worker = new UserProfileModel();
        worker.setUsername("worker");
        worker.setFname("Ngo");
        worker.setLname("Worker");
        worker.setSignature(new byte[] { 1 });
        bean(UserProfileBO.class).add(worker);
        File docx = File.createTempFile("seal", ".docx");
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
            // One run holds both placeholders, $clerk_name and $reviewer_name. The check below
            // needs the first replaced and the second untouched.
            doc.createParagraph().createRun().setText("clerk:$clerk_name reviewer:$reviewer_name");
            doc.write(out);
        }
        // Stores the document as a task binary, attaches its file model to the request, and saves
        // the request before the signature service runs on the open task.
        TaskBinaryBO binaries = bean(TaskBinaryBO.class);
        FileInfoModel file = binaries.getFileModel(docx, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "seal.docx");
        file.setGridfsUUID(binaries.add(docx, file));
        request.getAttachments().add(file);
        bean(TaskRequestBO.class).update(request.getUuid(), request);
        onSite("firmtaskprocesssignature", params("task", openTask(request).getTaskID(), "content", file.getGridfsUUID()));
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        // Reads the stored content of the same binary uuid back into memory, so the signed
        // document can be parsed again.
        binaries.getLast(file.getGridfsUUID(), signed);
        try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(signed.toByteArray()))) {
            String text = doc.getParagraphs().get(0).getText();
            assertTrue(text, text.startsWith("clerk:Ngo") && !text.contains("reviewer:Ngo"));
        }
    }

    @Test
    public void formListCountsTheWorkersOpenTasksOfEachGraph() {
        // The water form is submitted once and the gas form twice. With unique graph ids, the
        // expected counts are 1 for water and 2 for gas.
        String water = graph("water");
        submit(form(water, "<p/>"), "Water meter");
        String gas = graph("gas");
        TaskUIForm gasForm = form(gas, "<p/>");
        submit(gasForm, "Gas meter");
        submit(gasForm, "Gas stove");
        Map<String, Integer> counts = new HashMap<>();
        // Every listed form must be marked assigned. Counts are keyed by graph id, so forms left
        // from other tests do not disturb the two checked entries.
        for (Object item : ((SearchDTO<?>) onSite("firmtaskprocessformlist", params())).getItems()) {
            TaskUIForm form = (TaskUIForm) item;
            assertTrue(form.isAssigned());
            counts.put(form.getGraphID(), form.getCount());
        }
        assertEquals(Integer.valueOf(1), counts.get(water));
        assertEquals(Integer.valueOf(2), counts.get(gas));
    }

    /** Another office's graph has an actor of the same name, with an open task: the worker's form list leaves it out. */
    @Test
    public void formListLeavesOutTheGraphsOfAnotherZone() {
        graph("own");
        // A foreign graph is assigned to an actor also called clerk, in zone organ-2 but the same
        // context town. It is given a form and an open task for clerk, stored directly through the
        // BOs. Only the zone differs from the site's, so leaving it out of the list shows the zone
        // filters it.
        String foreign = "foreign-" + System.nanoTime();
        ProcessActorModel start = new ProcessActorModel();
        start.setZone("organ-2");
        start.setContext("town");
        start.setGraphProcessUUID(foreign);
        start.setActor("clerk");
        bean(ProcessActorBO.class).assign(start);
        form(foreign, "<p/>");
        TaskModel task = new TaskModel();
        task.setName(foreign);
        task.setGraphUUID(foreign);
        task.setStatus("Open");
        task.setActors(Arrays.asList("clerk"));
        bean(TaskBO.class).add(task);
        for (Object item : ((SearchDTO<?>) onSite("firmtaskprocessformlist", params())).getItems()) {
            assertFalse(foreign.equals(((TaskUIForm) item).getGraphID()));
        }
    }

    @Test
    public void requestFormTellsWhoStartsItsProcess() {
        // The Velocity manager is installed only if none is set yet. It gets the shared container
        // and the TilesTag user directive that rendering the form needs.
        if (StrutsContext.INSTANCE.context().getVelocityManager() == null) {
            // the Velocity manager Struts hands the web application, which renders the form
            VelocityManager manager = new VelocityManager();
            manager.setContainer(STRUTS);
            Properties velocity = new Properties();
            velocity.setProperty("userdirective", "com.inet.xportal.web.tag.TilesTag");
            manager.setVelocityProperties(velocity);
            StrutsContext.INSTANCE.context().setVelocityManager(manager, PlatformTestSupport.servletContext());
        }
        TaskUIForm form = form(graph("tree"), "<p>Tree removal</p>");
        // Opening the request form with the site's zone and context returns the stored content
        // unchanged, and the first node info entry names the starting actor clerk.
        TaskFormDTO dto = (TaskFormDTO) onSite("firmtaskprocessrequest", params("form", form.getUuid(), "zone", "organ-1", "context", "town"));
        assertEquals("<p>Tree removal</p>", dto.getContent());
        assertEquals("clerk", ((ProcessActorModel) dto.getNodeInfo().get(0)).getActor());
        try {
            // The graph "elsewhere" was never assigned, and no zone or context is passed, so
            // opening its form must fail.
            onSite("firmtaskprocessrequest", params("form", form("elsewhere", "<p/>").getUuid()));
            fail("a form of a graph outside the zone was opened");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void designIsAttachedAsTheFormOfAGraphOfTheZone() {
        String graph = graph("dog");
        DesignPage page = new DesignPage();
        page.setName("dog-form");
        page.setContent("<form/>");
        String pageID = bean(DesignPageBO.class).add(page);
        // Attaching a design page to a graph of the zone stores a form bound to that graph.
        TaskUIForm form = (TaskUIForm) onSite("firmtaskuiformattach", params("page", pageID, "graph", graph));
        assertEquals(graph, bean(TaskUIFormBO.class).load(form.getUuid()).getGraphID());
        // For an unassigned graph the service does not throw; it answers with an IdentityDTO whose
        // uuid is "FAIL".
        assertEquals("FAIL", ((IdentityDTO) onSite("firmtaskuiformattach", params("page", pageID, "graph", "elsewhere"))).getUuid());
    }

    @Test
    public void detachedGraphTakesItsFormProcessesAndRequestsAlong() {
        String graph = graph("boat");
        TaskRequest request = submit(form(graph, "<p/>"), "Boat licence");
        // The open task id is taken before the detach, so the task can be looked up afterwards.
        String task = openTask(request).getTaskID();
        onSite("firmtaskuiformdetach", params("graph", graph));
        // After the detach, each of these loads must come back empty or leave the graph out: form,
        // assignment, open task, process instance and request.
        assertNull(bean(TaskUIFormBO.class).loadUIForm(graph));
        assertFalse(bean(ProcessActorBO.class).processIDByContext("organ-1", "town").contains(graph));
        assertNull(bean(TaskBO.class).load(task));
        assertNull(bean(ProcessInstanceBO.class).load(request.getProcessUUID()));
        assertNull(bean(TaskRequestBO.class).load(request.getUuid()));
    }

    @Test
    public void requestReportWorkbookHoldsTheSubmittedRequest() throws Exception {
        // The graph is new, so the Request workbook must have the one submitted request on row 1,
        // with its subject in column 0, and no row 2.
        String graph = graph("pool");
        submit(form(graph, "<p/>"), "Pool permit");
        try (HSSFWorkbook book = workbook("Request", graph)) {
            assertEquals("Pool permit", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
            assertNull(book.getSheetAt(0).getRow(2));
        }
    }

    /** A request of the graph, submitted and worked by the worker: its step as the Task and the History workbooks show it. */
    @Test
    public void taskReportWorkbookHoldsTheWorkedStep() throws Exception {
        String graph = workedGraph("well");
        try (HSSFWorkbook book = workbook("Task", graph)) {
            // The Task workbook shows the worker in column 3 of the one data row. The History
            // workbook below shows the worker in column 2.
            assertEquals("worker", book.getSheetAt(0).getRow(1).getCell(3).getStringCellValue());
            assertNull(book.getSheetAt(0).getRow(2));
        }
    }

    @Test
    public void historyReportWorkbookHoldsTheWorkedStep() throws Exception {
        String graph = workedGraph("gate");
        try (HSSFWorkbook book = workbook("History", graph)) {
            assertEquals("worker", book.getSheetAt(0).getRow(1).getCell(2).getStringCellValue());
            assertNull(book.getSheetAt(0).getRow(2));
        }
    }

    private static String workedGraph(String name) {
        // Gives a fresh graph one request whose only open task the worker executes, so each report
        // has exactly one worked step.
        String graph = graph(name);
        TaskRequest request = submit(form(graph, "<p/>"), name + " permit");
        onSite("firmtaskprocessexecutor", params("task", openTask(request).getTaskID(), "note", "Done"));
        return graph;
    }

    /** The workbook of the type for the graph, generated and downloaded as the report pages do. */
    private static HSSFWorkbook workbook(String type, String graph) throws Exception {
        // asked on a page of the start's site, whose templates the start registers
        String report = ((IdentityDTO) onPage(WebContext.INSTANCE.cache().getSiteID(), "firmtaskexcelgenerator",
                params("type", type, "graph", graph))).getUuid();
        // the container's request context and the Struts response of the download request
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        // Request scope is activated before the services run and is deactivated in the finally
        // block, even when polling fails.
        request.activate();
        // A fresh action context and a mock response registered as the Struts response let the
        // download service write the file into the response. Its bytes are parsed after the scope
        // is closed.
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        MockHttpServletResponse response = new MockHttpServletResponse();
        ServletActionContext.setResponse(response);
        try {
            // Polls every 500 ms, up to 60 times (about 30 seconds), while the status is still the
            // Integer 0. Any other value ends the loop, and the test then requires 2. For example,
            // if the third poll returns 2, the loop ends after about 1.5 seconds.
            Object status = 0;
            for (int i = 0; i < 60 && Integer.valueOf(0).equals(status); i++) {
                Thread.sleep(500);
                status = onReport("reportstatuscheckingservice", report);
            }
            assertEquals(2, status);
            onReport("reportfiledownload", report);
        } finally {
            request.deactivate();
        }
        return new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
    }

    /**
     * Runs a report service on a bare FileDownloadAction with only the reportID parameter, the
     * same lookup onPage does but without a site page.
     */
    private static Object onReport(String name, String report) {
        DataServiceDTO service = DataServiceManager.INSTANCE.cache().getItem(name);
        return ((DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, service.getClazz()))
                .execution(new FileDownloadAction(), service, params("reportID", report)).getData();
    }
}
