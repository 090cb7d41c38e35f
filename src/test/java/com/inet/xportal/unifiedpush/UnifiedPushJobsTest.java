package com.inet.xportal.unifiedpush;

import static org.junit.Assert.*;

import com.inet.xportal.cloud.bo.ClientPairKeyBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.unifiedpush.api.PushFactoryManager;
import com.inet.xportal.unifiedpush.bf.UnifiedPushConfigBF;
import com.inet.xportal.unifiedpush.bo.PushRestFactoryBO;
import com.inet.xportal.unifiedpush.bo.VertxServerBO;
import com.inet.xportal.unifiedpush.model.VertxServer;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.GlobalVariableManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The unified push jobs of 035/036 that run in this program, each up to the remote push server (the
 * unified.server.url host), which is not reachable here.
 */
public class UnifiedPushJobsTest {

    @BeforeClass
    public static void accounts() {
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        ini.load("[account]\npusher = pwd[push-secret] smartcloud[firm_admin,firm_user,community]\n"
                + "member = pwd[member-secret] smartcloud[firm_user,community]\n");
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Calls a service that must refuse the request, and returns the reason it records. */
    static String refusal(String name, Map<String, Object> params) {
        AbstractBaseAction action = PlatformTestSupport.action(params);
        DataServiceDTO dataService = DataServiceManager.INSTANCE.cache().getItem(name);
        try {
            ((DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dataService.getClazz())).execution(action, dataService, params);
        } catch (WebOSBOException expected) {
            return action.getViolation().isEmpty() ? expected.getMessage() : action.getViolation().get(0).getMessage();
        }
        throw new AssertionError(name + " accepted " + params);
    }

    @Test
    public void vertxServersListedForFirmAdmin() {
        VertxServer server = new VertxServer();
        server.setName("vertx1");
        server.setPort(8080);
        WebContext.INSTANCE.cache().getBean(VertxServerBO.class).add(server);
        PlatformTestSupport.login("pusher", "push-secret");
        SearchDTO<?> servers = (SearchDTO<?>) PlatformTestSupport.service("unifiedpushvertxlist", params());
        assertEquals("vertx1", ((VertxServer) servers.getItems().get(0)).getName());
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
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("unifiedpushmsghello", params())).getTotal());
        assertEquals("Bad request!", refusal("unifiedpushtaskcomplete", params()));

        PlatformTestSupport.login("pusher", "push-secret");
        ClientPairKey key = (ClientPairKey) PlatformTestSupport.service("cloudoauthmyapplication", params());
        assertEquals("pusher", key.getClientID());
        assertEquals(key.getUuid(), ((ClientPairKey) PlatformTestSupport.service("cloudoauthmyapplication", params())).getUuid());
        assertEquals(key.getUuid(), WebContext.INSTANCE.cache().getBean(ClientPairKeyBO.class).loadByClientID(key.getAppID(), "pusher").getUuid());
        // with its key pair the session echo goes to the push server
        try {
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
    public void pushClientApiChecksItsRequestBeforeTheRemoteFactory() {
        // no in-process push server in this build: the REST factory stands for the push API
        assertTrue(PushFactoryManager.INSTANCE.service() instanceof PushRestFactoryBO);
        PlatformTestSupport.login("member", "member-secret");
        assertEquals("PLATFORM_MISSED", refusal("unifiedpushdevicekeys", params()));
        assertEquals("CONTENT_MISSED", refusal("unifiedpushmessagepush", params("alias", "a")));
        assertEquals("ALIAS_MISSED", refusal("unifiedpushmessagepush", params("content", "hi")));
        assertEquals("VARIANT_ID_MISSED", refusal("unifiedpushmobileverify", params("deviceToken", "t1")));
        assertEquals("DEVICE_TOKEN_MISSED", refusal("unifiedpushmobileverify", params("variantID", "v1")));
        assertEquals("SENDER_ADDRESS_MISSED", refusal("unifiedpushmsgquery", params()));
        assertEquals("CODE_MISSED", refusal("unifiedpushgroupload", params()));
        // a complete request goes to the push server through OAuth, for which this server has no registered application
        try {
            PlatformTestSupport.service("unifiedpushfriendslist", params());
            fail("friends listed without a push server");
        } catch (WebOSBOException expected) {
            assertTrue(expected.getCause() instanceof UnauthenticatedException);
        }
        PlatformTestSupport.anonymous();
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
        JSONObject push = (JSONObject) WebContext.INSTANCE.cache().getBean(UnifiedPushConfigBF.class).variable(PlatformTestSupport.action(params()));
        assertEquals("http://push.example/unifiedpush/smartcloud", push.getString("pushserver"));
        assertEquals("http://push.example:7777/cloudpush", push.getString("webchat"));
    }
}
