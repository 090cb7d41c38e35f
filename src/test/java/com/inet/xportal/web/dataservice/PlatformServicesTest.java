/*
 * Drives platform data services, mostly through PlatformTestSupport.service and sometimes through
 * DataServiceMarker.execution, after choosing a subject: anonymous, admin, or the site
 * administrator from SiteContentServicesTest.siteAdmin. Many tests change shared singletons or
 * globals, such as DataServiceManager flags, the WebContext web path, settings, system properties,
 * CloudTokenManager tokens and the thread's ActionContext. Each of these tests puts the value back
 * in a finally block so later tests see the original state. Tests that run actions or stream
 * services by hand first set a fresh ActionContext with a mock request and response. Some of them
 * also activate a CDI request scope around the call and deactivate it afterwards.
 */
package com.inet.xportal.web.dataservice;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.common.opengraph.MetaElement;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.CloudViewFileAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.cache.CloudTokenManager;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.CloudStreamDTO;
import com.inet.xportal.web.data.ContextDTO;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.FileListDTO;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.model.CloudFileViewModel;
import com.inet.xportal.web.util.StringUUID;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.opensymphony.xwork2.ActionContext;

import javax.enterprise.context.control.RequestContextController;
import javax.enterprise.inject.spi.CDI;
import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

import com.icegreen.greenmail.util.GreenMail;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.HttpParameters;
import org.bson.types.ObjectId;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Platform services for pages: introspection and business-log switch, request info, site files, link preview, form mail. */
public class PlatformServicesTest {

    /**
     * Resets the subject after every test, including the ones that changed it on purpose.
     */
    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void registeredServicesAndBusinessLogSwitch() {
        SiteContentServicesTest.siteAdmin();
        // datasvcs answers one element per registered data service, so the list size equals the
        // cache size and includes the entry for datasvcs itself.
        ListDTO<?> services = (ListDTO<?>) PlatformTestSupport.service("datasvcs", params());
        assertEquals(DataServiceManager.INSTANCE.cache().cacheSize(), services.getElements().size());
        assertTrue(services.getElements().contains(DataServiceManager.INSTANCE.cache().getItem("datasvcs")));

        DataServiceDTO timer = DataServiceManager.INSTANCE.cache().getItem("systemmilitimer");
        // The test expects the flag to be off at the start, and the finally block turns it off
        // again so a rerun starts from the same state.
        assertFalse(timer.isSystemLog());
        try {
            @SuppressWarnings("unchecked")
            Map<String, Boolean> flags = (Map<String, Boolean>) PlatformTestSupport.service("systembizlogsetup",
                    params("systemmilitimer", "true"));
            // The setup service answers a map from service name to the flag it now holds, and the
            // cached DataServiceDTO reflects the same value.
            assertEquals(Boolean.TRUE, flags.get("systemmilitimer"));
            assertTrue(DataServiceManager.INSTANCE.cache().getItem("systemmilitimer").isSystemLog());
            assertEquals(Boolean.TRUE, ((Map<?, ?>) PlatformTestSupport.service("systembizloglist", params())).get("systemmilitimer"));
        } finally {
            // Runs even when an assertion fails, so the business log is never left switched on for
            // later tests.
            PlatformTestSupport.service("systembizlogsetup", params("systemmilitimer", "false"));
        }
        assertFalse(DataServiceManager.INSTANCE.cache().getItem("systemmilitimer").isSystemLog());
    }

    @Test
    public void introspectionNeedsTheSiteAdministrator() {
        // admin has no firm_admin role, so each of the three services must throw
        // UnauthorizedException; an empty catch is the passing case.
        PlatformTestSupport.login("admin", "admin-secret");
        for (String service : new String[] { "datasvcs", "systembizlogsetup", "moduleprofilelist" }) {
            try {
                PlatformTestSupport.service(service, params());
                fail(service + " answered a user without firm_admin");
            } catch (UnauthorizedException expected) {
            }
        }
    }

    @Test
    public void requestInformation() {
        PlatformTestSupport.anonymous();
        // no GeoIP location for the loopback caller
        assertArrayEquals(new double[] { 0, 0 }, (double[]) PlatformTestSupport.service("requestlatlon", params()), 0);
        long before = System.currentTimeMillis();
        // systemmilitimer answers the current time in milliseconds, so the value must lie between
        // the times read before and after the call.
        long time = (Long) PlatformTestSupport.service("systemmilitimer", params());
        assertTrue(time >= before && time <= System.currentTimeMillis());
        // machinetcpip answers the same host address the WebContext reports.
        assertEquals(WebContext.INSTANCE.hostAddress(), PlatformTestSupport.service("machinetcpip", params()));
    }

    @Test
    public void siteImagesAreListedAndTemporaryFilesCleaned() throws Exception {
        SiteContentServicesTest.siteAdmin();
        String webPath = WebContext.INSTANCE.cache().getWebPath();
        File web = Files.createTempDirectory("t037web").toFile();
        // The web path is pointed at a temporary directory so the listing sees only the files
        // created here; it is restored in the finally block.
        WebContext.INSTANCE.cache().setWebPath(web.getPath());
        try {
            String siteID = WebContext.INSTANCE.cache().getSiteID();
            // Site images live under site/<siteID>/images; for example, siteID s1 gives
            // <web>/site/s1/images.
            File images = new File(web, "site/" + siteID + "/images");
            new File(images, "logos").mkdirs();
            // One folder and one file, hence the expected count of 2.
            new File(images, "a.png").createNewFile();
            ListDTO<?> files = (ListDTO<?>) SiteContentServicesTest.siteService("xdir", "ajax/xdir", params());
            assertEquals(2, files.getElements().size());
            for (Object item : files.getElements()) {
                FileListDTO file = (FileListDTO) item;
                if (file.isFolder()) {
                    // The folder's webpath is relative to the site folder, while the file's
                    // webpath ends in the whole site/<siteID>/images path; the two forms differ.
                    assertEquals("images/logos", file.getWebpath());
                } else {
                    assertTrue(file.getWebpath(), file.getWebpath().endsWith("site/" + siteID + "/images/a.png"));
                }
            }
            // a path leaving the images folder lists nothing
            assertTrue(((ListDTO<?>) SiteContentServicesTest.siteService("xdir", "ajax/xdir", params("path", "../.."))).getElements().isEmpty());

            File doctmp = new File(web, "doctmp");
            doctmp.mkdirs();
            // A fresh ObjectId in hex is a name the cleaner accepts; "keep" beside it shows what a
            // name of any other form does.
            String uuid = new ObjectId().toHexString();
            new File(doctmp, uuid).createNewFile();
            new File(doctmp, "keep").createNewFile();
            PlatformTestSupport.service("systemfilecleaner", params("uuid", uuid));
            // The second call must not throw even though nothing is deleted.
            PlatformTestSupport.service("systemfilecleaner", params("uuid", "keep"));
            assertFalse(new File(doctmp, uuid).exists());
            // only object ids are deleted
            assertTrue(new File(doctmp, "keep").exists());
        } finally {
            WebContext.INSTANCE.cache().setWebPath(webPath);
        }
    }

    @Test
    public void contextGivesTheRequestAndTheSystemVariable() {
        PlatformTestSupport.login("admin", "admin-secret");
        // the request scope the container opens for each request
        RequestContextController scope = CDI.current().select(RequestContextController.class).get();
        // The scope is activated only around the service call and deactivated in finally so it
        // does not stay open on this thread.
        scope.activate();
        ContextDTO ctx;
        try {
            ctx = (ContextDTO) PlatformTestSupport.service("ctx", params("t037", "yes"));
        } finally {
            scope.deactivate();
        }
        assertEquals("admin", ctx.usercode());
        // Any extra request parameter is handed through to the context's parameter map unchanged.
        assertEquals("yes", ctx.getParams().get("t037"));
        // the firm prefix the dispatch filter's wrapper reads for the platform's own site: its web context
        assertEquals(WebContext.INSTANCE.cache().getWebContext(), ctx.getFirmPrefix());
        // the global variable "system" of the same service: the signed-in user is no partner
        assertFalse(((JSONObject) ctx.global("system")).getBoolean("external"));
    }

    @Test
    public void formMailIsSentThroughTheMailServer() throws Exception {
        // the mail server; without a container mail session the mail goes through the default session's host
        GreenMail smtp = PlatformTestSupport.smtp();
        try {
            PlatformTestSupport.anonymous();
            PlatformTestSupport.service("mailmarketing", params("subject", "t037 mail", "receiver", "someone@example.org", "content", "<p>Hi</p>"));
            // Waits up to 20 seconds for one message, because the mail may reach the server after
            // the service has returned.
            assertTrue(smtp.waitForIncomingEmail(20000, 1));
            MimeMessage received = smtp.getReceivedMessages()[0];
            assertEquals("t037 mail", received.getSubject());
            assertEquals("someone@example.org", received.getAllRecipients()[0].toString());
        } finally {
            // Stopping in finally frees the mail server's ports even when an assertion fails.
            smtp.stop();
        }
    }

    @Test
    public void linkPreviewRefusesPrivateAddresses() {
        PlatformTestSupport.anonymous();
        for (String url : new String[] { "http://127.0.0.1/", "http://10.0.0.1/", "file:///etc/passwd" }) {
            // The loopback, 10.x and file: URLs must each give an empty MetaElement array; the URL
            // is the assertion message, so a failure names the one that leaked.
            assertEquals(url, 0, ((MetaElement[]) PlatformTestSupport.service("opengraphfetch", params("url", url))).length);
        }
    }

    @Test
    public void formMailIsQueuedAndNeedsSubjectReceiverAndContent() {
        PlatformTestSupport.anonymous();
        IdentityDTO sent = (IdentityDTO) PlatformTestSupport.service("mailmarketing",
                params("subject", "Hello", "receiver", "someone@example.org", "content", "<p>Hi</p>"));
        // The accepted mail is acknowledged by this exact uuid string, compared character by
        // character.
        assertEquals("SUCESS", sent.getUuid());
        try {
            // With the subject left out, the service throws WebOSBOException with "Bad request!"
            // instead of queuing.
            PlatformTestSupport.service("mailmarketing", params("receiver", "someone@example.org", "content", "Hi"));
            fail("mail without subject was sent");
        } catch (WebOSBOException expected) {
            assertEquals("Bad request!", expected.getMessage());
        }
    }

    @Test
    public void queuedMailsRunOneAtATimeUnderTheThreadLimitAndLeaveNoThreadBehind() throws Exception {
        PlatformTestSupport.anonymous();
        // The snapshot lets the later check count only threads started after this point.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        // a mail server that takes connections and never answers: a mail being sent holds its connection
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        List<Socket> connections = new ArrayList<Socket>();
        // queue.thread.max = 1 lets the queue run one mail at a time; settings("[main]") in
        // finally restores the defaults.
        PlatformTestSupport.settings("[main]", "queue.thread.max = 1");
        try {
            System.setProperty("mail.smtp.host", "127.0.0.1");
            // These properties point the default mail session at the silent server, so each send
            // blocks on its open connection.
            System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
            for (String subject : new String[] { "t037 first", "t037 second" }) {
                PlatformTestSupport.service("mailmarketing", params("subject", subject, "receiver", "someone@example.org", "content", "<p>Hi</p>"));
            }
            // accept waits at most 3 seconds for a new connection; the SocketTimeoutException that
            // follows ends the loop.
            server.setSoTimeout(3000);
            try {
                while (true) {
                    // Every accepted socket is kept so the finally block can close it.
                    connections.add(server.accept());
                }
            } catch (SocketTimeoutException expected) {
            }
            // the limit of one run: the second mail waits until the first is done
            assertEquals(1, connections.size());
        } finally {
            // Closing the connections and then the server makes both pending sends fail, which
            // lets the queue's threads finish.
            for (Socket connection : connections) {
                connection.close();
            }
            server.close();
            PlatformTestSupport.settings("[main]");
        }
        // both mails fail once the server is gone; then the threads the queue started end
        Set<Thread> left = new HashSet<Thread>();
        // Checks every 100 ms for up to 10 seconds and stops as soon as no new thread is left.
        for (long until = System.currentTimeMillis() + 10000; System.currentTimeMillis() < until; Thread.sleep(100)) {
            left.clear();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Threads from an executor's default thread factory are named pool-N-thread-M, so
                // this prefix picks the queue's threads.
                if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                    left.add(thread);
                }
            }
            if (left.isEmpty()) {
                break;
            }
        }
        // The properties are cleared before the assertion so a failure does not leave them set for
        // later tests.
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        assertTrue(String.valueOf(left), left.isEmpty());
    }

    @Test
    public void discoveryRunsALocalServiceByName() {
        SiteContentServicesTest.siteAdmin();
        long before = System.currentTimeMillis();
        // With "discovery" naming a local service, discoveryformsubmit runs that service and
        // answers its result, here systemmilitimer's Long time.
        Object time = PlatformTestSupport.service("discoveryformsubmit", params("discovery", "systemmilitimer"));
        assertTrue(String.valueOf(time), time instanceof Long && (Long) time >= before);
        try {
            // A name no local service has, with no application given, is refused with "Bad
            // request!".
            PlatformTestSupport.service("discoveryformsubmit", params("discovery", "t037unknown"));
            fail("an unknown service was discovered without an application");
        } catch (WebOSBOException expected) {
            assertEquals("Bad request!", expected.getMessage());
        }
    }

    @Test
    public void captchaImageIsStreamedAndItsTextKeptInTheSession() throws Exception {
        PlatformTestSupport.anonymous();
        MockHttpServletRequest request = new MockHttpServletRequest(PlatformTestSupport.servletContext(), "GET", "/xportal/smartcloud/system/captcha.iws");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // ServletActionContext stores the request and response in the thread's ActionContext, so
        // one is set first and removed in finally.
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        try {
            ServletActionContext.setRequest(request);
            ServletActionContext.setResponse(response);
            DataServiceDTO dataService = DataServiceManager.INSTANCE.cache().getItem("systemcaptcha");
            // The service bean is looked up by name and class and executed directly, because the
            // captcha is written to the response instead of returned.
            DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean("systemcaptcha", dataService.getClazz());
            marker.execution(new FileDownloadAction(), dataService, params());
        } finally {
            ActionContext.setContext(null);
        }
        // ImageIO.read returns null when the bytes are not a readable image, so a non-null result
        // proves a real image was written.
        assertTrue(ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray())) != null);
        // The service keeps the drawn text under ".captcha" and a Long under ".captchaTime" in the
        // request's session.
        String text = (String) request.getSession().getAttribute(".captcha");
        assertTrue(text != null && !text.isEmpty());
        assertTrue(request.getSession().getAttribute(".captchaTime") instanceof Long);
    }

    @Test
    public void smartviewStreamsWhatTheNamedServiceAnswersForAKnownToken() throws Exception {
        PlatformTestSupport.anonymous();
        // the page the scan makes of the action: its model gives it the stream result
        PageDTO page = PageManager.INSTANCE.getItem(StringUUID.uuid("xportal/system/smartview").toString());
        assertEquals(CloudViewFileAction.class.getName(), page.getAction().getClazz());
        assertEquals("stream", page.getAction().getResult());
        // Only the token stored under "viewer" is known; it is removed in finally so later tests
        // find no token.
        CloudTokenManager.INSTANCE.token().setItem("viewer", "tok-1");
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        try {
            // cloudfsobjectdrawer without a type answers an empty CloudStreamDTO
            CloudViewFileAction view = smartview(page, "cloudfsobjectdrawer", "tok-1");
            // An empty filename still yields the attachment header with empty quotes, and read
            // answering -1 shows an empty but present stream.
            assertEquals("attachment; filename=\"\"", view.getContentDispostion());
            assertEquals("", view.getContentType());
            assertEquals(-1, view.getInputStream().read());
            // a token nobody holds, or a service nobody offers: nothing is streamed
            assertNull(smartview(page, "cloudfsobjectdrawer", "tok-2").getInputStream());
            assertNull(smartview(page, "nosuchservice", "tok-1").getInputStream());
        } finally {
            ActionContext.setContext(null);
            CloudTokenManager.INSTANCE.token().removeItem("viewer");
        }
    }

    /**
     * Runs the smartview action once for one service name and token, on a fresh mock request that
     * carries the page under "__pageid". execute must answer "success" even when nothing is
     * streamed, and the action is returned so the caller can inspect its stream. The caller must
     * already have set an ActionContext.
     */
    private static CloudViewFileAction smartview(PageDTO page, String service, String token) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(PlatformTestSupport.servletContext(), "GET", "/xportal/smartcloud/system/smartview.iws");
        request.setAttribute("__pageid", page);
        ServletActionContext.setRequest(request);
        ServletActionContext.setResponse(new MockHttpServletResponse());
        CloudViewFileAction view = new CloudViewFileAction();
        // The action's own model is filled in directly, standing in for the request parameters the
        // framework would bind.
        CloudFileViewModel model = (CloudFileViewModel) view.getModel();
        model.setService(service);
        model.setId("f1");
        model.setToken(token);
        assertEquals("success", view.execute());
        return view;
    }

    @Test
    public void emptyDownloadAnswersAnEmptyStreamAndLeavesTheActionWithout() throws Exception {
        PlatformTestSupport.anonymous();
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        try {
            ServletActionContext.setResponse(new MockHttpServletResponse());
            FileDownloadAction action = new FileDownloadAction();
            // Set to true first so the assertions below show the service turning it back to false
            // and leaving the action's stream null.
            action.setServiceExecution(true);
            DataServiceDTO dataService = DataServiceManager.INSTANCE.cache().getItem("pageemptydownload");
            DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean("pageemptydownload", dataService.getClazz());
            // The execution result wraps the service's answer; getData yields the CloudStreamDTO
            // itself.
            CloudStreamDTO empty = (CloudStreamDTO) marker.execution(action, dataService, params()).getData();
            assertEquals("", empty.getFilename());
            assertEquals("", empty.getMimetype());
            assertEquals(-1, empty.getInputStream().read());
            assertFalse(action.isServiceExecution());
            assertNull(action.getInputStream());
        } finally {
            ActionContext.setContext(null);
        }
    }

    @Test
    public void pageCaptureRecordsTheUriThePageIsServedAt() throws Exception {
        // The smartview page is captured at its served .iws URI under the smartcloud site path.
        String captured = captured("xportal/system/smartview", params());
        assertTrue(captured, captured.endsWith("/xportal/smartcloud/system/smartview.iws"));
    }

    @Test
    public void trackerCaptureWithoutUrlRecordsTheTrackerPageUri() throws Exception {
        // a tracker request (the trackeranalytics page) of an organisation, without a "url" of the page it tracks
        String captured = captured("xportal/tracker/analytics", params("client", "t037-tracker-org"));
        // Without a "url" parameter, the tracker page records its own URI.
        assertTrue(captured, captured.endsWith("/xportal/smartcloud/tracker/analytics.iws"));
    }

    /**
     * The URI a page of the site, run by its action, captures for the analytics (AbstractBaseAction.webAnalytics): the
     * session keeps it as the previous page of its next capture (after the CAS domain, once a CAS service is set).
     */
    private static String captured(String page, Map<String, Object> params) throws Exception {
        PlatformTestSupport.anonymous();
        // The action's own request is the one whose session later holds the captured URI.
        AbstractBaseAction action = PlatformTestSupport.action(params);
        HttpServletRequest request = action.getHttpServletRequest();
        // a session that was given a captcha (the site's service context asks one of a client it has no policy for)
        request.getSession().setAttribute(".captcha", "shown");
        // The page is found by the StringUUID of its path and attached under the attribute the
        // action reads.
        request.setAttribute("__pageid", PageManager.INSTANCE.getItem(StringUUID.uuid(page).toString()));
        ActionContext context = new ActionContext(new HashMap<String, Object>());
        // An empty parameter set is given so the action reads parameters from a built
        // HttpParameters object.
        context.setParameters(HttpParameters.create(new HashMap<String, Object>()).build());
        ActionContext.setContext(context);
        // The request scope comes from the test container's instance; it is active only during
        // execute, and both it and the ActionContext are released in finally.
        RequestContextController scope = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        scope.activate();
        try {
            action.execute();
        } finally {
            scope.deactivate();
            ActionContext.setContext(null);
        }
        // The capture is read back from the session attribute that holds the previous page for the
        // next capture.
        return (String) request.getSession().getAttribute("__reqPrevious4Analytics");
    }
}
