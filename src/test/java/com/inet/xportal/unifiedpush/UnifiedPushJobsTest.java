/*
 * Exercises the unified push data services and REST services while the push server runs in-process
 * through PushCDIFactoryBO. The class setup creates three accounts and starts a JDK HttpServer on
 * a free local port, stored as a RUNNING VertxServer with prefix cloudpush. That server records
 * each request in vertxCalls and answers from answers by path, or with "OK" when no answer is set.
 * Tests switch users with login, call services, and find recorded requests with vertxCall; variant
 * stores a variant of a given type. The After hook returns to the anonymous session, and the chat
 * history test restores the shared settings and answers in finally, so that neither leaks into
 * later tests.
 */
package com.inet.xportal.unifiedpush;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static com.inet.xportal.test.PlatformTestSupport.refusal;
import static org.junit.Assert.*;

import com.inet.xportal.cloud.bo.ClientPairKeyBO;
import com.inet.xportal.module.web.bo.GenericVariantBO;
import com.inet.xportal.module.web.bo.InstallationBO;
import com.inet.xportal.module.web.bo.TokenExpiredBO;
import com.inet.xportal.module.web.model.ConferenceGroup;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.module.web.model.PushApplication;
import com.inet.xportal.module.web.model.TokenExpired;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.unifiedpush.api.PushFactoryManager;
import com.inet.xportal.unifiedpush.bf.UnifiedPushConfigBF;
import com.inet.xportal.unifiedpush.bo.PushCDIFactoryBO;
import com.inet.xportal.unifiedpush.bo.TicketProfileBO;
import com.inet.xportal.unifiedpush.bo.VertxServerBO;
import com.inet.xportal.unifiedpush.data.FriendDTO;
import com.inet.xportal.unifiedpush.data.RegisterDTO;
import com.inet.xportal.unifiedpush.model.GroupAddress;
import com.inet.xportal.unifiedpush.model.MessageOffline;
import com.inet.xportal.unifiedpush.model.TodoMessage;
import com.inet.xportal.unifiedpush.model.VertxServer;
import com.inet.xportal.unifiedpush.restapi.UnifiedRestfulService;
import com.inet.xportal.unifiedpush.restapi.UnifiedTicketService;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.GlobalVariableManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The unified push jobs of 035/036. The push server runs in this program (PushCDIFactoryBO); its Vert.x
 * servers are a local HTTP server that records the calls; the remote push server of the REST factory
 * (the unified.server.url host) is not reachable here.
 */
public class UnifiedPushJobsTest {

    /** Calls that reached the Vert.x server: path, keyapi and address headers, body. */
    static final List<String> vertxCalls = Collections.synchronizedList(new ArrayList<String>());
    /** Answers of the local server by path (the remote push server's replies); "OK" otherwise. */
    static final Map<String, String> answers = new HashMap<String, String>();
    static HttpServer vertx;

    @BeforeClass
    public static void accounts() throws Exception {
        // The platform must be up before accounts are built.
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        // Only pusher has firm_admin; member and chatter are plain firm users in the community.
        ini.load("[account]\npusher = pwd[push-secret] smartcloud[firm_admin,firm_user,community]\n"
                + "member = pwd[member-secret] smartcloud[firm_user,community]\n"
                + "chatter = pwd[chat-secret] smartcloud[firm_user,community]\n");
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
        vertx = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vertx.createContext("/", exchange -> {
            // The \A delimiter reads the whole body as one token, and an empty body records "".
            // Each entry is the raw path, the keyapi header, the address header and the body,
            // separated by spaces; an absent header appears as "null".
            try (InputStream in = exchange.getRequestBody(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                vertxCalls.add(exchange.getRequestURI().getRawPath() + " " + exchange.getRequestHeaders().getFirst("keyapi") + " "
                        + exchange.getRequestHeaders().getFirst("address") + " " + (body.hasNext() ? body.next() : ""));
            }
            // The answer is looked up by decoded path, while the recorded entry above keeps the
            // raw, percent-encoded path.
            byte[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "OK").getBytes("UTF-8");
            // The length is sent explicitly so that the client reads exactly the answer bytes.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        vertx.start();
        // Registered as a RUNNING server at the local port, so services that address running
        // Vert.x servers send their /cloudpush/... requests here.
        VertxServer server = new VertxServer();
        server.setName("127.0.0.1");
        server.setPort(vertx.getAddress().getPort());
        server.setPrefix("cloudpush");
        server.setState("RUNNING");
        WebContext.INSTANCE.cache().getBean(VertxServerBO.class).add(server);
    }

    @AfterClass
    public static void stop() {
        vertx.stop(0);
    }

    /**
     * Returns the first recorded call that starts with the path, so a prefix is enough to match.
     * Holding the list's lock stops the handler thread from adding while the list is iterated. If
     * nothing matches, it throws AssertionError with all recorded calls, which fails the test.
     */
    static String vertxCall(String path) {
        synchronized (vertxCalls) {
            for (String call : vertxCalls) {
                if (call.startsWith(path)) {
                    return call;
                }
            }
        }
        throw new AssertionError("no call to " + path + " in " + vertxCalls);
    }

    /**
     * Stores a variant of the type and returns it reloaded by the key add returns, so the test
     * sees fields such as variantID and secret that are filled when it is stored.
     */
    static Variant variant(String type) {
        Variant variant = new Variant();
        variant.setType(type);
        GenericVariantBO variantBO = WebContext.INSTANCE.cache().getBean(GenericVariantBO.class);
        return variantBO.load(variantBO.add(variant));
    }

    /**
     * Without this, the user of one test would stay logged in for the next.
     */
    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void vertxServersListedForFirmAdmin() {
        // A second server with no state is added; the check below expects it to be the last item
        // listed.
        VertxServer server = new VertxServer();
        server.setName("vertx1");
        server.setPort(8080);
        WebContext.INSTANCE.cache().getBean(VertxServerBO.class).add(server);
        PlatformTestSupport.login("pusher", "push-secret");
        SearchDTO<?> servers = (SearchDTO<?>) PlatformTestSupport.service("unifiedpushvertxlist", params());
        assertEquals("vertx1", ((VertxServer) servers.getItems().get(servers.getTotal() - 1)).getName());
        // member lacks firm_admin, so the same listing throws UnauthorizedException.
        PlatformTestSupport.login("member", "member-secret");
        try {
            PlatformTestSupport.service("unifiedpushvertxlist", params());
            fail("listed without firm_admin");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void oauthKeyPairMadeOnceAndUsedForThePushServer() {
        // a user with no key pair yet gets nothing from the push server and is not sent there
        PlatformTestSupport.login("member", "member-secret");
        // Without a key pair, member gets an empty hello list, and completing a task is refused
        // with "Bad request!".
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("unifiedpushmsghello", params())).getTotal());
        assertEquals("Bad request!", refusal("unifiedpushtaskcomplete", params()));

        PlatformTestSupport.login("pusher", "push-secret");
        // The first call creates pusher's key pair, with clientID set to the username. The second
        // call returns the same uuid, and the stored record found by appID and client matches, so
        // the pair is made only once.
        ClientPairKey key = (ClientPairKey) PlatformTestSupport.service("cloudoauthmyapplication", params());
        assertEquals("pusher", key.getClientID());
        assertEquals(key.getUuid(), ((ClientPairKey) PlatformTestSupport.service("cloudoauthmyapplication", params())).getUuid());
        assertEquals(key.getUuid(), WebContext.INSTANCE.cache().getBean(ClientPairKeyBO.class).loadByClientID(key.getAppID(), "pusher").getUuid());
        // with its key pair the session echo goes to the push server
        try {
            // With a key pair, the echo goes to the unified.server.url host, which does not
            // resolve here. The loop walks to the root cause of the WebOSBOException to check for
            // UnknownHostException.
            PlatformTestSupport.service("unifiedpushserverecho", params());
            fail("echo answered without a push server");
        } catch (WebOSBOException expected) {
            Throwable cause = expected;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(String.valueOf(cause), cause instanceof UnknownHostException);
        }
    }

    @Test
    public void pushClientApiChecksItsRequest() {
        // the in-process push server stands for the push API
        assertTrue(PushFactoryManager.INSTANCE.service() instanceof PushCDIFactoryBO);
        PlatformTestSupport.login("member", "member-secret");
        // Each refusal leaves out exactly one required parameter and expects that parameter's
        // error code.
        assertEquals("PLATFORM_MISSED", refusal("unifiedpushdevicekeys", params()));
        assertEquals("CONTENT_MISSED", refusal("unifiedpushmessagepush", params("alias", "a")));
        assertEquals("ALIAS_MISSED", refusal("unifiedpushmessagepush", params("content", "hi")));
        assertEquals("VARIANT_ID_MISSED", refusal("unifiedpushmobileverify", params("deviceToken", "t1")));
        assertEquals("DEVICE_TOKEN_MISSED", refusal("unifiedpushmobileverify", params("variantID", "v1")));
        assertEquals("SENDER_ADDRESS_MISSED", refusal("unifiedpushmsgquery", params()));
        assertEquals("CODE_MISSED", refusal("unifiedpushgroupload", params()));
        PlatformTestSupport.anonymous();
        // An anonymous session may not push.
        try {
            PlatformTestSupport.service("unifiedpushmessagepush", params("content", "hi", "alias", "a"));
            fail("anonymous push");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void pushConfigurationIsAGlobalVariable() {
        // "unifiedpush" is registered at start; 002's UnifiedPushConfig declares the same name
        assertNotNull(GlobalVariableManager.INSTANCE.getClazz("unifiedpush"));
        // The variable is built from an action, and its pushserver and webchat entries are checked
        // against the configured values.
        JSONObject push = (JSONObject) WebContext.INSTANCE.cache().getBean(UnifiedPushConfigBF.class).variable(PlatformTestSupport.action(params()));
        assertEquals("http://push.example/unifiedpush/smartcloud", push.getString("pushserver"));
        assertEquals("http://push.example:7777/cloudpush", push.getString("webchat"));
    }

    @Test
    public void pushApplicationsAndVariantsAdministered() {
        PlatformTestSupport.login("pusher", "push-secret");
        // A second create with the same name returns an object without a uuid, so only one
        // application is listed afterwards.
        PushApplication app = (PushApplication) PlatformTestSupport.service("unifiedpushappcreate", params("name", "chat"));
        // names are unique: a second create stores nothing
        assertNull(((PushApplication) PlatformTestSupport.service("unifiedpushappcreate", params("name", "chat"))).getUuid());
        PlatformTestSupport.service("unifiedpushappupdate", params("appID", app.getUuid(), "description", "chat app"));
        SearchDTO<?> apps = (SearchDTO<?>) PlatformTestSupport.service("unifiedpushapplist", params());
        assertEquals(1, apps.getTotal());
        assertEquals("chat app", ((PushApplication) apps.getItems().get(0)).getDescription());

        // A variant for an unknown application id is refused.
        assertEquals("Bad request!", refusal("unifiedvariantregister", params("applicationID", "none", "type", "WINDOWPHONE")));
        Variant variant = (Variant) PlatformTestSupport.service("unifiedvariantregister", params("applicationID", app.getUuid(), "type", "WINDOWPHONE", "name", "phones"));
        assertNotNull(variant.getVariantID());
        // every running Vert.x server reloads its configuration, on the admin's session
        assertTrue(vertxCall("/cloudpush/config").contains(" pusher "));
        // The update passes a forged variantID, but the answer keeps the variantID that was
        // generated.
        Variant updated = (Variant) PlatformTestSupport.service("unifiedvariantupdate", params("uuid", variant.getUuid(), "applicationID", app.getUuid(),
                "type", "WINDOWPHONE", "name", "windows phones", "variantID", "forged"));
        assertEquals(variant.getVariantID(), updated.getVariantID());
        SearchDTO<?> variants = (SearchDTO<?>) PlatformTestSupport.service("unifiedvariantlist", params("appID", app.getUuid()));
        assertEquals("windows phones", ((Variant) variants.getItems().get(0)).getName());

        // removing the application removes its variants
        PlatformTestSupport.service("unifiedpushappdelete", params("appID", app.getUuid()));
        // Deleting the application leaves it with no variants, and unregistering the removed
        // variant is refused.
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("unifiedvariantlist", params("appID", app.getUuid()))).getTotal());
        assertEquals("Bad request!", refusal("unifiedvariantunregister", params("variantID", variant.getUuid())));
    }

    @Test
    public void devicesAndBlacklistAdministered() {
        // Stores device dev1 on an ANDROID variant with token t-list, plus a MOBILE session for
        // dev1, which the blacklist step answers.
        Variant android = variant("ANDROID");
        Installation device = new Installation();
        device.setUsercode("dev1");
        device.setVariantID(android.getVariantID());
        device.setDeviceToken("t-list");
        WebContext.INSTANCE.cache().getBean(InstallationBO.class).add(device);
        TokenExpired session = new TokenExpired();
        session.setUsercode("dev1");
        session.setTokenID("MOBILE");
        WebContext.INSTANCE.cache().getBean(TokenExpiredBO.class).add(session);

        PlatformTestSupport.login("pusher", "push-secret");
        // Devices of other tests may share the variant, so the test only checks that t-list is
        // among the listed tokens.
        SearchDTO<?> devices = (SearchDTO<?>) PlatformTestSupport.service("unifiedpushinstallationlist", params("variantID", android.getVariantID(), "pageNumber", 1));
        // the platform has one variant of a type: other devices of the variant may be listed too
        List<String> tokens = new ArrayList<String>();
        for (Object item : devices.getItems()) {
            tokens.add(((Installation) item).getDeviceToken());
        }
        assertTrue(tokens.toString(), tokens.contains("t-list"));
        // blacklisting answers the sessions of the blacklisted users
        SearchDTO<?> sessions = (SearchDTO<?>) PlatformTestSupport.service("unifiedpushblacklistcreate", params("blacklist", "dev1,dev2", "notes", "spam"));
        assertEquals("dev1", ((TokenExpired) sessions.getItems().get(0)).getUsercode());
        assertEquals(2, ((SearchDTO<?>) PlatformTestSupport.service("unifiedpushblacklist", params())).getTotal());
        // Whitelisting dev2 takes it off the blacklist, leaving one entry out of two.
        PlatformTestSupport.service("unifiedpushblacklistdelete", params("whitelist", "dev2"));
        assertEquals(1, ((SearchDTO<?>) PlatformTestSupport.service("unifiedpushblacklist", params())).getTotal());
    }

    @Test
    public void deviceApiRegistersVerifiesAndPublishes() {
        Variant android = variant("ANDROID");
        UnifiedRestfulService api = PlatformTestSupport.managed(UnifiedRestfulService.class);
        PlatformTestSupport.login("member", "member-secret");
        RegisterDTO device = new RegisterDTO();
        device.setVariantID(android.getVariantID());
        device.setSecret("wrong");
        device.setDeviceToken("fcm-1");
        // a device names its variant with the variant's secret
        assertNull(api.register(device).getUuid());
        device.setSecret(android.getSecret());
        assertEquals("ANDROID", api.register(device).getDeviceType());
        assertEquals("fcm-1", api.accountDevices().getItems().get(0).getDeviceToken());
        // a verified device is online on the least busy Vert.x server
        assertEquals("N/A", api.verifyMobile(android.getVariantID(), "other"));
        assertEquals("member", api.verifyMobile(android.getVariantID(), "fcm-1"));

        PlatformTestSupport.login("pusher", "push-secret");
        // Message from pusher addressed to alias member; the publish request to the Vert.x server
        // carries member's device as "variantID;token".
        AckMessageImpl message = new AckMessageImpl("iChat", "pusher", "smartcloud");
        message.getMessage().put("content", "hello");
        message.getAlias().add("member");
        assertEquals("SUCESS", api.send(message));
        assertTrue(vertxCall("/cloudpush/publish").contains(android.getVariantID() + ";fcm-1"));

        PlatformTestSupport.login("member", "member-secret");
        // Logging out of mobile answers the username; unregistering returns the variant, and the
        // account is left with no devices.
        assertEquals("member", api.logoutMobile());
        assertEquals(android.getVariantID(), api.unregister("ANDROID", "fcm-1", android.getVariantID()).getVariantID());
        assertEquals(0, api.accountDevices().getTotal());
    }

    @Test
    public void messageSentToAUserOnlineOnAPhoneWithNoDevice() {
        // The session names the local server with prefix phones, but the user has no installation;
        // the send must still succeed.
        TokenExpired session = new TokenExpired();
        session.setUsercode("phoneless");
        session.setTokenID("MOBILE");
        session.setVertxHost("127.0.0.1");
        session.setVertxPort(vertx.getAddress().getPort());
        session.setVertxPrefix("phones");
        WebContext.INSTANCE.cache().getBean(TokenExpiredBO.class).add(session);
        PlatformTestSupport.login("pusher", "push-secret");
        AckMessageImpl message = new AckMessageImpl("iChat", "pusher", "smartcloud");
        message.getMessage().put("content", "hello");
        message.getAlias().add("phoneless");
        assertEquals("SUCESS", PlatformTestSupport.managed(UnifiedRestfulService.class).send(message));
    }

    @Test
    public void clientApiRegistersAndKeepsMessagesForUnreachableUsers() {
        // The web account registration runs after a SIMPLE_PUSH variant exists.
        variant("SIMPLE_PUSH");
        PlatformTestSupport.login("member", "member-secret");
        Installation web = (Installation) PlatformTestSupport.service("unifiedpushwebacctregister", params());
        assertEquals("web", web.getDeviceType());
        // one web installation per user
        assertEquals(web.getUuid(), ((Installation) PlatformTestSupport.service("unifiedpushwebacctregister", params())).getUuid());
        // pusher has no device and no session: the message waits for it
        assertEquals("SUCCESS", PlatformTestSupport.service("unifiedpushmessagepush", params("content", "hi", "alias", "pusher")));

        PlatformTestSupport.login("pusher", "push-secret");
        // The count is keyed by sender; reading member's unread messages empties the count.
        assertEquals(1, ((Map<?, ?>) PlatformTestSupport.service("unifiedpushmsgcount", params())).get("member"));
        SearchDTO<?> unread = (SearchDTO<?>) PlatformTestSupport.service("unifiedpushmsgunread", params("sender", "member"));
        assertEquals("hi", ((AckMessageImpl) unread.getItems().get(0)).getMessage().get("content"));
        assertTrue(((Map<?, ?>) PlatformTestSupport.service("unifiedpushmsgcount", params())).isEmpty());

        PlatformTestSupport.login("member", "member-secret");
        // Unregistering returns the web installation, after which member is no longer registered
        // on the web.
        assertEquals(web.getUuid(), ((Installation) PlatformTestSupport.service("unifiedpushacctunregister", params())).getUuid());
        assertFalse(WebContext.INSTANCE.cache().getBean(InstallationBO.class).WebIsRegisted("member"));
    }

    @Test
    public void citizenTicketsPushedToTheirDevices() {
        Variant android = variant("ANDROID");
        UnifiedTicketService tickets = PlatformTestSupport.managed(UnifiedTicketService.class);
        RegisterDTO device = new RegisterDTO();
        device.setVariantID(android.getVariantID());
        device.setDeviceToken("fcm-citizen");
        // The secret field carries the ticket number.
        device.setSecret("T-100");
        // BLACKBERRY is refused while ANDROID is accepted, and the ticket profile then holds the
        // device token.
        assertEquals("FAIL", tickets.addTicket("BLACKBERRY", device));
        assertEquals("SUCESS", tickets.addTicket("ANDROID", device));
        TicketProfileBO profiles = WebContext.INSTANCE.cache().getBean(TicketProfileBO.class);
        assertEquals("fcm-citizen", profiles.queryByTicket("T-100").getItems().get(0).getDeviceToken());

        AckMessageImpl message = new AckMessageImpl("ticket", "office", "smartcloud");
        message.getMessage().put("content", "ready");
        message.getAlias().add("T-100");
        // A message whose only alias is T-100 is sent; once the unknown T-999 is added, the whole
        // send answers FAIL.
        assertEquals("SENT", tickets.send(message));
        message.getAlias().add("T-999");
        assertEquals("FAIL", tickets.send(message));

        // Removing the ticket leaves no profile for T-100.
        tickets.removeTicket(device);
        assertEquals(0, profiles.queryByTicket("T-100").getTotal());
    }
    @Test
    public void chatRoomsAndOfflineMessages() {
        PlatformTestSupport.login("chatter", "chat-secret");
        // A chat without members is refused. Chat members are given as a JSON array, while the
        // conference takes a single member object.
        assertEquals("MEMBER_MISSED", refusal("unifiedpushgroupchat", params()));
        String chat = (String) PlatformTestSupport.service("unifiedpushgroupchat", params("members", "[{username:'pusher',fullname:'Pusher'}]"));
        String conference = (String) PlatformTestSupport.service("unifiedpushgroupconference", params("members", "{username:'pusher',fullname:'Pusher'}"));
        // a room is loaded by its members only
        PlatformTestSupport.login("member", "member-secret");
        // member is in neither room, so loading the chat gives a group without a code.
        assertNull(((ConferenceGroup) PlatformTestSupport.service("unifiedpushgroupload", params("code", chat))).getCode());
        // The message to chatter is stored and is read below.
        PlatformTestSupport.service("unifiedpushmessagepush", params("content", "see you", "alias", "chatter"));
        PlatformTestSupport.login("pusher", "push-secret");
        ConferenceGroup room = (ConferenceGroup) PlatformTestSupport.service("unifiedpushgroupload", params("code", chat));
        assertFalse(room.isVideomedia());
        // The creator chatter is listed first, and the added member has role TEXT; only the
        // conference is marked for video.
        assertEquals("chatter", room.getMembers().get(0).getUsercode());
        assertEquals("TEXT", room.getMembers().get(1).getRole());
        assertTrue(((ConferenceGroup) PlatformTestSupport.service("unifiedpushgroupload", params("code", conference))).isVideomedia());

        // the stored messages are paged and stay stored
        PlatformTestSupport.login("chatter", "chat-secret");
        // Two identical queries return the same single message, so querying does not remove stored
        // messages, unlike msgunread above.
        for (int page = 0; page < 2; page++) {
            SearchDTO<?> messages = (SearchDTO<?>) PlatformTestSupport.service("unifiedpushmsgquery", params("sender", "member"));
            assertEquals(1, messages.getTotal());
            assertEquals("see you", ((AckMessageImpl) messages.getItems().get(0)).getMessage().get("content"));
        }
        // Page 1 is empty because the only message sits on page 0.
        assertTrue(((SearchDTO<?>) PlatformTestSupport.service("unifiedpushmsgquery", params("sender", "member", "pageNumber", 1))).getItems().isEmpty());
    }

    @Test
    public void chatHistoryReadMarksAndDocumentsGoToThePushServer() throws Exception {
        // Called before the cloud-unifiedpush-config map is fetched and changed below.
        WebContext.INSTANCE.cache().getBean(UnifiedPushConfigBF.class).getUnifiedServer();
        Map<String, String> settings = PairValueManager.INSTANCE.reference().getItem("cloud-unifiedpush-config");
        // Points the remote push server at the local server under /unified/, so the calls that
        // failed in the oauth test are now recorded and answered.
        settings.put("unified.server.url", "http://127.0.0.1:" + vertx.getAddress().getPort() + "/unified/");
        // Canned replies, keyed by the decoded paths the handler looks up.
        answers.put("/unified/service/message/hello", "{items:[{sender:'member',sent:5}],total:1}");
        answers.put("/unified/service/task/cplremove", "{items:[{uuid:'t1',completed:true}],total:1}");
        try {
            PlatformTestSupport.login("chatter", "chat-secret");
            // Creates chatter's key pair first; without one, the push server is not called.
            PlatformTestSupport.service("cloudoauthmyapplication", params());
            SearchDTO<?> hello = (SearchDTO<?>) PlatformTestSupport.service("unifiedpushmsghello", params());
            assertEquals("member", ((MessageOffline) hello.getItems().get(0)).getSender());
            // the completed tasks the push server removed are answered and announced
            SearchDTO<?> removed = (SearchDTO<?>) PlatformTestSupport.service("unifiedpushtaskcplremove", params());
            assertEquals("t1", ((TodoMessage) removed.getItems().get(0)).getUuid());
            // The sender "a b/c" is percent-encoded into a single path segment, a%20b%2Fc, which
            // the raw recorded path shows.
            assertEquals("{\"result\":\"OK\"}", PlatformTestSupport.service("unifiedpushmsgreadmark", params("sender", "a b/c")));
            vertxCall("/unified/service/message/read/a%20b%2Fc");
            // Without a sender, everything is marked read through the "all" segment.
            PlatformTestSupport.service("unifiedpushmsgreadmark", params());
            vertxCall("/unified/service/message/read/all");

            // A temporary file containing "minutes" is attached to the upload action, and the
            // share service runs directly through its bean so that it receives that upload.
            File document = File.createTempFile("share", ".txt");
            Files.write(document.toPath(), "minutes".getBytes("UTF-8"));
            Map<String, Object> params = params("receiver", "member");
            FileUploadAction upload = new FileUploadAction(PlatformTestSupport.action(params));
            upload.builderFileAsUpload(document, "document", "minutes.txt");
            DataServiceDTO share = DataServiceManager.INSTANCE.cache().getItem("unifiedpushdocumentshare");
            assertEquals("OK", ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("unifiedpushdocumentshare", share.getClazz()))
                    .execution(upload, share, params).getData());
            assertTrue(vertxCall("/unified/service/document/share").contains("minutes"));
        } finally {
            // Removing the URL and the answers restores the state the other tests expect.
            settings.remove("unified.server.url");
            answers.clear();
        }
    }

    @Test
    public void friendsAndGroups() {
        AccountBO accounts = WebContext.INSTANCE.cache().getBean(AccountBO.class);
        // Both accounts are placed in firm chatfirm, so buddy counts as chatter's friend.
        for (String username : new String[] { "chatter", "buddy" }) {
            AccountDataModel account = new AccountDataModel();
            account.setUsername(username);
            account.setFirmContext("chatfirm");
            accounts.add(account);
        }
        // buddy gets a device with a full name and a MOBILE session, which makes it listed as
        // online on a phone.
        Installation device = new Installation();
        device.setUsercode("buddy");
        device.setFullname("Buddy");
        device.setVariantID(variant("ANDROID").getVariantID());
        device.setDeviceToken("t-buddy");
        WebContext.INSTANCE.cache().getBean(InstallationBO.class).add(device);
        TokenExpired session = new TokenExpired();
        session.setUsercode("buddy");
        session.setTokenID("MOBILE");
        WebContext.INSTANCE.cache().getBean(TokenExpiredBO.class).add(session);

        // friends are the users of the same firms with a device; buddy is online on its phone
        PlatformTestSupport.login("chatter", "chat-secret");
        SearchDTO<?> friends = (SearchDTO<?>) PlatformTestSupport.service("unifiedpushfriendslist", params());
        // buddy is the only user who shares a firm with chatter and has a device.
        assertEquals(1, friends.getTotal());
        FriendDTO buddy = (FriendDTO) friends.getItems().get(0);
        assertEquals("Buddy", buddy.getFullname());
        assertTrue(buddy.isMobile());
        assertEquals("buddy", ((TokenExpired) ((SearchDTO<?>) PlatformTestSupport.service("unifiedpushfriendsonline", params())).getItems().get(0)).getUsercode());

        // A group action with no group name is refused.
        assertEquals("GROUP_ADDRESS_MISSED", refusal("unifiedpushgroupaction", params()));
        // The name is prefixed with "#", and the caller chatter is added to the listed members.
        GroupAddress team = (GroupAddress) PlatformTestSupport.service("unifiedpushgroupaction", params("group", "team", "members", "buddy,member"));
        assertEquals("#team", team.getAddress());
        assertTrue(team.getMembers().contains("chatter"));
        assertEquals(1, ((SearchDTO<?>) PlatformTestSupport.service("unifiedpushgrouplist", params())).getTotal());
        // only its owner changes a group
        PlatformTestSupport.login("member", "member-secret");
        // member does not own #team, so its change answers null.
        assertNull(PlatformTestSupport.service("unifiedpushgroupaction", params("group", "#team", "members", "member")));
        PlatformTestSupport.login("chatter", "chat-secret");
        // The owner's call with no members returns the group, and afterwards the owner's group
        // list is empty.
        assertEquals("#team", ((GroupAddress) PlatformTestSupport.service("unifiedpushgroupaction", params("group", "team"))).getAddress());
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("unifiedpushgrouplist", params())).getTotal());
    }
}
