/*
 * Exercises the platform's side of the document-exchange bridge: the registration callback the
 * bridge calls, the firm keys and URLs that package calls carry, the scan for transfer endpoints,
 * role-guarded endpoint registration, and package upload (plain and encrypted) with status lookup.
 * Tests that need a live bridge start the embedded HTTP server, which appends every request to a
 * shared queue and answers from a shared path-to-body map. The after-hook stops the server and
 * clears the bridge settings, so each test starts with no bridge configured. The class-level setup
 * logs in as the platform and creates the bridge account that the registration tests sign in with.
 */
package com.inet.xportal.camel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.camel.bo.CamelUtilBO;
import com.inet.xportal.camel.data.DeliveryStatus;
import com.inet.xportal.camel.model.FirmRegister;
import com.inet.xportal.camel.restapi.CamelSyncService;
import com.inet.xportal.camel.scanner.impl.CamelTransferScannerImpl;
import com.inet.xportal.camel.util.CamelUtil;
import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.SecurityUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 011 jobs. The document-exchange bridge is a local HTTP server in the test, reached through the
 * camel.service.url setting; it records each request and answers what the test sets for its path.
 */
public class CamelBridgeTest {

    private static SiteDataModel site;

    private static FirmProfileModel firm;

    private static HttpServer bridge;

    /**
     * Response bodies keyed by the request path after /camel/restapi/, for example
     * transfer/package/upload; a path with no entry makes the bridge answer 500.
     */
    private static final Map<String, String> answers = new ConcurrentHashMap<>();

    /**
     * Requests in arrival order; tests poll right after each call, so a test that reads two calls
     * expects them in the order the code under test sent them.
     */
    private static final LinkedBlockingQueue<Call> calls = new LinkedBlockingQueue<>();

    /** A request the bridge received. */
    private static final class Call {
        /**
         * Path relative to /camel/restapi/, the same key form the answers map uses.
         */
        String path;
        String apikey;
        String type;
        /**
         * Raw request bytes, kept so that parts can parse a multipart body again.
         */
        byte[] body;
    }

    @BeforeClass
    public static void firm() throws Exception {
        PlatformTestSupport.platform();
        // Account with the smartcloud_bridge role; the registration tests log in with it, and the
        // authorization test relies on the admin login lacking this role.
        CloudAASService.INSTANCE.cache().addAccount("bridge", "bridge-secret".toCharArray(), "smartcloud_bridge");
        // the site and its firm profile at the cloud management, as the start keeps them
        site = AccountAdministrationTest.site();
        FirmProfileBO profileBO = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class);
        firm = profileBO.loadByDomain(site.getFirmContext(), site.getCloudDomain());
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
        // The settings map is shared platform state, so without this the URL and AES flag set by
        // one test would point later tests at a stopped server or turn encryption on for them.
        Map<String, String> settings = PairValueManager.INSTANCE.reference().getItem("cloud-camel-config");
        if (settings != null) {
            settings.remove("camel.service.url");
            settings.remove("camel.transfer.aes");
        }
        if (bridge != null) {
            // Delay 0 closes the port at once; nulling the field lets the next hook see that no
            // server is running.
            bridge.stop(0);
            bridge = null;
        }
    }

    /** Starts the bridge and points the camel.service.url setting at it. */
    private static void bridge() throws Exception {
        // Both collections are static, so entries from a previous test are dropped before the new
        // server takes requests.
        answers.clear();
        calls.clear();
        // Port 0 lets the operating system choose a free port, which is read back below when the
        // service URL is built.
        bridge = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bridge.createContext("/camel/restapi/", exchange -> {
            Call call = new Call();
            // Strips the prefix, so /camel/restapi/transfer/package/status/pkg-1 is recorded as
            // transfer/package/status/pkg-1.
            call.path = exchange.getRequestURI().getPath().substring("/camel/restapi/".length());
            call.apikey = exchange.getRequestHeaders().getFirst("apikey");
            call.type = exchange.getRequestHeaders().getFirst("Content-Type");
            // The \A delimiter makes the whole stream one token, and ISO-8859-1 maps each byte to
            // one char and back, so binary and multipart bodies survive unchanged; an empty body
            // yields no token and is stored as zero bytes.
            try (InputStream in = exchange.getRequestBody(); Scanner all = new Scanner(in, "ISO-8859-1").useDelimiter("\\A")) {
                call.body = (all.hasNext() ? all.next() : "").getBytes("ISO-8859-1");
            }
            calls.add(call);
            String answer = answers.get(call.path);
            byte[] out = answer == null ? new byte[0] : answer.getBytes("UTF-8");
            // A missing answer gives status 500 with length -1, meaning no response body; a known
            // answer gives 200 with its UTF-8 byte length.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, answer == null ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        bridge.start();
        CamelUtilBO camel = WebContext.INSTANCE.cache().getBean(CamelUtilBO.class);
        camel.online();
        // The URL ends at /camel; the recorded paths show the code under test appending /restapi/
        // and the call path, which reaches the context registered above.
        PairValueManager.INSTANCE.reference().<Map<String, String>>getItem("cloud-camel-config")
                .put("camel.service.url", "http://127.0.0.1:" + bridge.getAddress().getPort() + "/camel");
    }

    /** The form parts of a multipart request the bridge received. */
    private static List<FileItem> parts(final Call call) throws Exception {
        // Feeds the recorded bytes back through commons-fileupload as if they were a servlet
        // request; the recorded Content-Type carries the multipart boundary the parser splits on,
        // and parts come back in the order they were sent.
        return new FileUpload(new DiskFileItemFactory()).parseRequest(new RequestContext() {
            public String getCharacterEncoding() { return "UTF-8"; }
            public String getContentType() { return call.type; }
            public int getContentLength() { return call.body.length; }
            public InputStream getInputStream() { return new ByteArrayInputStream(call.body); }
        });
    }

    @Test
    public void bridgeRegistrationCallbackStoresTheBridgeKeysOnTheFirm() throws Exception {
        CamelSyncService sync = PlatformTestSupport.managed(CamelSyncService.class);
        FirmRegister register = new FirmRegister();
        register.setOrganId(site.getOrganiId());
        register.setUuid("bridge-profile-1");
        register.setApiKey("api-1");
        register.setSecret("secret-1");
        // A known organisation id makes sync answer SUCCESS and write the API key and profile id
        // onto both the firm profile and the site record, checked below by reloading each.
        assertEquals("SUCCESS", sync.sync(register));
        FirmProfileModel stored = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class).loadByDomain(site.getFirmContext(), site.getCloudDomain());
        assertEquals("api-1", stored.getCamelAPIKey());
        assertEquals("bridge-profile-1", stored.getProfileID());
        assertEquals("bridge-profile-1", WebContext.INSTANCE.cache().getBean(SiteBO.class).load(site.getUuid()).getProfileID());

        // the bridge reads the organisation's profile back by its id
        FirmProfileDTO profile = sync.load(site.getOrganiId());
        assertEquals(site.getFirmContext(), profile.getPrefix());
        // An unknown organisation still yields a profile object, only with a null prefix, while
        // sync answers FAIL for it.
        assertEquals(null, sync.load("unknown-organ").getPrefix());
        FirmRegister unknown = new FirmRegister();
        unknown.setOrganId("unknown-organ");
        assertEquals("FAIL", sync.sync(unknown));
    }

    @Test
    public void packageCallsAddressTheBridgeWithTheFirmKeysAndFallBackWhenOffline() throws Exception {
        CamelUtilBO camel = WebContext.INSTANCE.cache().getBean(CamelUtilBO.class);
        FirmProfileModel keyed = new FirmProfileModel();
        keyed.setCamelAPIKey("api-2");
        keyed.setSecretkey("secret-2");
        Map<String, String> headers = new HashMap<>();
        // No bridge is started in this test, so the URL is whatever the platform holds without the
        // test's override; the call path is appended after transfer/, and the firm's API key and
        // secret go into the caller's header map under _apikey and _seckey.
        assertEquals("http://camel.example/camel/restapi/transfer/package/submit", camel.camelServicePath(keyed, headers, "package/submit"));
        assertEquals("api-2", headers.get("_apikey"));
        assertEquals("secret-2", headers.get("_seckey"));
        // the bridge is not reachable: calls answer their empty result without contacting it
        assertTrue(!camel.online());
        assertTrue(camel.checkStatus("package-1").isEmpty());
    }

    @Test
    public void transferEndpointsAreFoundFromTheirAnnotation() {
        CamelTransferScannerImpl scanner = new CamelTransferScannerImpl();
        // Only one of the two scanned classes yields an endpoint, so the map gets exactly one
        // entry, keyed by factory name, with a URL ending in /expway.
        scanner.analysis("com.inet.xportal.framecore.restapi.CamelDataExchangeService");
        scanner.analysis(CamelSyncService.class.getName());
        assertEquals(1, scanner.getEndpoints().size());
        assertTrue(scanner.getEndpoints().get("EXPWAY-FRAME-FACTORY").endsWith("/expway"));
    }

    @Test
    public void endpointRegistrationRunsUpToTheBridgeAndNeedsTheBridgeRole() throws Exception {
        // The admin account lacks the bridge role, so the data service is refused before it runs.
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("camelendpointregister", new HashMap<String, Object>());
            fail("registered without the bridge role");
        } catch (UnauthorizedException expected) {
        }
        PlatformTestSupport.login("bridge", "bridge-secret");
        Map<String, Object> params = new HashMap<>();
        params.put("serverUrl", "http://127.0.0.1:8080");
        // siteAction gives the request a resolved site, which registration needs to find the firm;
        // no bridge server is running here, so the call to the bridge fails.
        AbstractBaseAction action = siteAction(params);
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem("camelendpointregister");
        try {
            ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("camelendpointregister", dto.getClazz())).execution(action, dto, params);
            fail("registered with an unreachable bridge");
        } catch (WebOSBOException expected) {
            // The check reads the last violation added, since earlier steps may have recorded
            // others.
            assertEquals("PROFILE_UNREGISTERED", action.getViolation().get(action.getViolation().size() - 1).getMessage());
        }
    }

    @Test
    public void endpointRegistrationSendsTheFirmKeysAndTransferEndpointsToTheBridge() throws Exception {
        bridge();
        // Two answers: the register call returns the bridge's profile id, and the profile-load
        // call, used by verification, returns that id with the site's organisation.
        answers.put("firmservice/register", "{\"profileID\":\"bridge-profile-2\",\"status\":\"SUCCESS\"}");
        answers.put("transfer/profile/load", "{\"uuid\":\"bridge-profile-2\",\"organId\":\"" + site.getOrganiId() + "\"}");
        PlatformTestSupport.login("bridge", "bridge-secret");
        // signing in gave the bridge user a key pair on the site's client application; the firm hands it to the bridge
        ClientPairKey key = WebContext.INSTANCE.cache().getBean(ClientApplicationBO.class).loadApiKey(SecurityUtil.getPrincipal(),
                site.getFirmContext(), site.getCloudDomain());
        Map<String, Object> params = new HashMap<>();
        params.put("serverUrl", "http://127.0.0.1:8080");
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem("camelendpointregister");
        DeliveryStatus status = (DeliveryStatus) ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("camelendpointregister", dto.getClazz()))
                .execution(siteAction(params), dto, params).getData();
        assertEquals("SUCCESS", status.getStatus());
        Call call = calls.poll();
        String body = new String(call.body, "UTF-8");
        assertTrue(body, body.contains("\"organId\":\"" + site.getOrganiId() + "\"") && body.contains("\"keyAPI\":\"" + key.getApikey() + "\"")
                && body.contains("\"transferFactory\":\"EXPWAY-FRAME-FACTORY\"") && body.contains("http://127.0.0.1:8080/" + WebContext.INSTANCE.cache().getWebContext()));
        // The key pair's secret is also stored as the firm profile's secret key.
        assertEquals(key.getSecretkey(), WebContext.INSTANCE.cache().getBean(FirmProfileBO.class).loadByDomain(site.getFirmContext(), site.getCloudDomain()).getSecretkey());

        // the bridge verifies the registration by the firm's keys
        dto = DataServiceManager.INSTANCE.cache().getItem("camelbridgeregverify");
        FirmRegister verified = (FirmRegister) ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("camelbridgeregverify", dto.getClazz()))
                .execution(siteAction(params), dto, params).getData();
        // The uuid comes from the transfer/profile/load answer, which shows that verification
        // reached the bridge.
        assertEquals("bridge-profile-2", verified.getUuid());
        call = calls.poll();
        body = new String(call.body, "UTF-8");
        // Verification sends the API key both as the apikey header and, together with the secret,
        // in the JSON body.
        assertEquals(key.getApikey(), call.apikey);
        assertTrue(body, body.contains("\"apiKey\":\"" + key.getApikey() + "\"") && body.contains("\"secret\":\"" + key.getSecretkey() + "\""));

        // a bridge that refuses the firm
        answers.put("firmservice/register", "{\"status\":\"FAIL\"}");
        // A fresh action, so the last violation read below belongs to this refused call alone.
        AbstractBaseAction action = siteAction(params);
        try {
            dto = DataServiceManager.INSTANCE.cache().getItem("camelendpointregister");
            ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("camelendpointregister", dto.getClazz())).execution(action, dto, params);
            fail("registered with a refusing bridge");
        } catch (WebOSBOException expected) {
            // A bridge answer with status FAIL is reported the same way as an unreachable bridge.
            assertEquals("PROFILE_UNREGISTERED", action.getViolation().get(action.getViolation().size() - 1).getMessage());
        }
    }

    @Test
    public void packagesGoToTheBridgeEncryptedWhenAESIsOnAndTheirStatusComesBack() throws Exception {
        bridge();
        CamelUtilBO camel = WebContext.INSTANCE.cache().getBean(CamelUtilBO.class);
        File edxml = File.createTempFile("package", ".edxml");
        Files.write(edxml.toPath(), "<edXML>letter</edXML>".getBytes("UTF-8"));
        Map<String, File> files = new HashMap<>();
        files.put("package", edxml);

        answers.put("transfer/package/upload", "{\"deliveryID\":\"pkg-1\",\"status\":\"SUCCESS\"}");
        // packageSubmit uploads the files as multipart and returns the deliveryID from the
        // bridge's JSON answer.
        assertEquals("pkg-1", camel.packageSubmit(files));
        Call upload = calls.poll();
        // With AES off, the first part holds the file bytes exactly as written.
        assertEquals("<edXML>letter</edXML>", parts(upload).get(0).getString());

        // with AES on, the package travels encrypted with the firm secret; the receiving side decrypts it
        PairValueManager.INSTANCE.reference().<Map<String, String>>getItem("cloud-camel-config").put("camel.transfer.aes", "true");
        // Only the secret and organisation id are set, and the field and decryption checks below
        // show the encrypted upload reads both.
        FirmProfileModel sender = new FirmProfileModel();
        sender.setSecretkey("firm-secret");
        sender.setOrganiId("organ-sender");
        answers.put("transfer/package/upload", "[{\"profileID\":\"p1\",\"status\":\"SUCCESS\"}]");
        // The encrypted upload's answer is a JSON array with one status per receiving profile.
        assertEquals("SUCCESS", camel.cryptSubmit(sender, "package", edxml).get(0).getStatus());
        Map<String, Object> fields = new HashMap<>();
        File received = File.createTempFile("received", ".edxml");
        // Form fields are collected by name and the file part is written to disk, giving the
        // inputs the receiving side needs for decryption.
        for (FileItem part : parts(calls.poll())) {
            if (part.isFormField()) {
                fields.put(part.getFieldName(), part.getString());
            } else {
                part.write(received);
            }
        }
        assertEquals("organ-sender", fields.get("ORGANIZATION-ID"));
        // The bytes on the wire differ from the plain package, so the content was transformed
        // before sending.
        assertTrue(!"<edXML>letter</edXML>".equals(new String(Files.readAllBytes(received.toPath()), "UTF-8")));
        // Decrypting with the same firm secret and the received form fields restores the original
        // text, so sender and receiver agree on the key and on the parameters that travel in the
        // fields.
        FileInfoDTO plain = CamelUtil.cryptoSupported("firm-secret", fields, new FileInfoDTO(received, "package", "p.edxml", "text/xml"));
        assertEquals("<edXML>letter</edXML>", new String(Files.readAllBytes(plain.getFile().toPath()), "UTF-8"));

        answers.put("transfer/package/status/pkg-1", "[{},{}]");
        // Each element of the answered array becomes one status entry, so two empty objects give a
        // size of 2; the recorded path shows the id appended to transfer/package/status/.
        assertEquals(2, camel.checkStatus("pkg-1").size());
        assertEquals("transfer/package/status/pkg-1", calls.poll().path);

        // the bridge fails the upload: the action gets the camel-service violation
        answers.remove("transfer/package/upload");
        // The upload path now has no answer, so the bridge replies 500 and getwaySubmit throws
        // after recording CAMELSERVICE_FAIL as the action's first violation.
        AbstractBaseAction action = PlatformTestSupport.action(new HashMap<String, Object>());
        try {
            camel.getwaySubmit(files, action, new HashMap<String, Object>());
            fail("a failed upload was taken");
        } catch (WebOSBOException expected) {
            assertEquals("CAMELSERVICE_FAIL", action.getViolation().get(0).getMessage());
        }
        // A status path with no answer also yields an empty list rather than an exception.
        assertTrue(camel.checkStatus("pkg-2").isEmpty());
    }

    /** A request whose site the site filter has resolved to the platform's organisation. */
    private static AbstractBaseAction siteAction(Map<String, Object> params) {
        // The plain action supplies the web scope, servlet request and response; the subclass
        // reuses them and only adds the site.
        AbstractBaseAction plain = PlatformTestSupport.action(params);
        return new AbstractBaseAction(plain.getWebScope(), params, plain.getHttpServletRequest(), plain.getHttpServletResponse()) {
            {
                // Instance initializer of the anonymous subclass; it sets the inherited siteDTO
                // field so code reading the action's site sees the shared test site's uuid, as if
                // the site filter had run.
                siteDTO = new SiteDTO(site.getUuid(), "smartcloud", "/xportal");
            }
        };
    }
}
