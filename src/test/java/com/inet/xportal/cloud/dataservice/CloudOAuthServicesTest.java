package com.inet.xportal.cloud.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.cloud.oauthservice.OAuthVerificationService;
import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.cloud.bo.ClientPairKeyBO;
import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.module.web.bo.OAuthServiceBO;
import com.inet.xportal.module.web.model.OAuthService;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.unifiedpush.bf.UnifiedPushConfigBF;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** OAuth client keys (cloud/oauth/reset, cloud/oauth/application) and the REST OAuth gate. */
public class CloudOAuthServicesTest {

    /**
     * Runs after every test so each one starts anonymous.
     */
    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void keyIsNotResetWithoutAMatchingPassword() {
        CloudParameterServicesTest.loginOperator();
        ClientPairKeyBO bo = WebContext.INSTANCE.cache().getBean(ClientPairKeyBO.class);
        // Removes keys of app-1 left by earlier runs, so the single key added below is the one
        // checked.
        bo.removeAppID("app-1");
        ClientPairKey key = new ClientPairKey();
        key.setAppID("app-1");
        key.setClientID("ops");
        key.setApikey("old-key");
        bo.add(key);
        Map<String, Object> params = new HashMap<>();
        params.put("appID", "app-1");
        params.put("password", "wrong");
        // A wrong password gives an empty result with total 0, and the stored key stays "old-key".
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("cloudoauthkeyreset", params)).getTotal());
        assertEquals("old-key", bo.loadByClientID("app-1", "ops").getApikey());

        // the password is checked by the configured user-profile handler; the test settings name none, so
        // every password is refused and no key is renewed
        params.put("password", "ops-secret");
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("cloudoauthapplication", params)).getTotal());
    }

    @Test
    public void unknownUserKeyIsNotVerified() {
        PlatformTestSupport.platform();
        OAuthVerificationService gate = new OAuthVerificationService();
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/xportal/smartcloud/restapi/x");
        request.setRemoteAddr("127.0.0.1");
        // No key pair carries the api key no-such-key, so the gate answers "" instead of a user.
        assertEquals("", gate.verification(request, "no-such-key", "scope"));
    }

    @Test
    public void keyPairFromARegisteredServerGivesItsUser() {
        PlatformTestSupport.platform();
        OAuthService server = new OAuthService();
        server.setHostAddress("127.0.0.1");
        WebContext.INSTANCE.cache().getBean(OAuthServiceBO.class).add(server);
        ClientPairKey key = new ClientPairKey();
        key.setAppID("app-gate");
        key.setClientID("ops");
        key.setApikey("gate-api");
        key.setSecretkey("gate-sec");
        WebContext.INSTANCE.cache().getBean(ClientPairKeyBO.class).add(key);
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/xportal/smartcloud/restapi/x");
        request.setRemoteAddr("127.0.0.1");
        // The matching api and secret keys from that address give the key's client id "ops"; the
        // same api key with a wrong secret gives "".
        assertEquals("ops", new OAuthVerificationService().verification(request, "gate-api", "gate-sec"));
        assertEquals("", new OAuthVerificationService().verification(request, "gate-api", "wrong"));
    }

    /** Reloads the test settings with a user-profile handler named in [register], as a site's settings name one. */
    public static void profileHandler(String handler) {
        // With null the [register] section gets empty text and names no handler; otherwise it
        // holds the single line "site.profile = " plus the handler.
        PlatformTestSupport.settings("[register]", handler == null ? "" : "site.profile = " + handler);
    }

    @Test
    public void keyIsResetAfterThePasswordIsChecked() {
        CloudParameterServicesTest.loginOperator();
        BaseUserModel user = new BaseUserModel();
        user.setUsername("ops");
        // Creates ops with the password ops-secret through the configured handler, so the password
        // check of the reset below can succeed.
        ConfigureLoader.INSTANCE.ini().getHdlUserProfile().createAccount(user, "", "", "", "ops-secret", true);
        // signing in gave the operator a key pair on the site's client application: that key is renewed
        SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
        ClientApplicationBO apps = WebContext.INSTANCE.cache().getBean(ClientApplicationBO.class);
        // The key before the reset, kept to prove it was renewed.
        String old = apps.loadApiKey("ops", site.getFirmContext(), site.getCloudDomain()).getApikey();
        // No appID is given here, so the reset works on the site's client application read above.
        SearchDTO<?> keys = (SearchDTO<?>) PlatformTestSupport.service("cloudoauthkeyreset", PlatformTestSupport.params("password", "ops-secret"));
        String renewed = apps.loadApiKey("ops", site.getFirmContext(), site.getCloudDomain()).getApikey();
        assertNotEquals(old, renewed);
        // The service answers the user's keys, and one of them must be the renewed key now stored.
        assertTrue(keys.getItems().stream().anyMatch(item -> renewed.equals(((ClientPairKey) item).getApikey())));
    }

    @Test
    public void pushKeyIsTheUsersKeyOfThePushApplication() {
        CloudParameterServicesTest.loginOperator();
        // without the push application registered the answer is an empty key
        WebContext.INSTANCE.cache().getBean(UnifiedPushConfigBF.class).setAppContext(new String[] { "push.example", "pushfirm" });
        assertNull(((ClientPairKey) PlatformTestSupport.service("cloudoauthpushid", Collections.<String, Object>emptyMap())).getApikey());

        ClientApplication app = new ClientApplication();
        app.setContext("pushfirm");
        app.setCloudDomain("push.example");
        // The id that add returns becomes the appID of the operator's key, linking the key to the
        // push application.
        String appID = WebContext.INSTANCE.cache().getBean(ClientApplicationBO.class).add(app);
        ClientPairKey key = new ClientPairKey();
        key.setAppID(appID);
        key.setClientID("ops");
        key.setApikey("push-key");
        WebContext.INSTANCE.cache().getBean(ClientPairKeyBO.class).add(key);
        // With the application and the ops key stored, the push-id service answers that key.
        assertEquals("push-key", ((ClientPairKey) PlatformTestSupport.service("cloudoauthpushid", Collections.<String, Object>emptyMap())).getApikey());
    }

    @Test
    public void keyOfTheApplicationNamedByItsIdIsReset() {
        CloudParameterServicesTest.loginOperator();
        BaseUserModel user = new BaseUserModel();
        user.setUsername("ops");
        ConfigureLoader.INSTANCE.ini().getHdlUserProfile().createAccount(user, "", "", "", "ops-secret", true);
        // the operator's key on another application than the site's ("my application")
        ClientPairKey mine = WebContext.INSTANCE.cache().getBean(ClientApplicationBO.class).clientPairKeyRegister("ops", "myapp", "my.example", false);
        // Given an appID, the reset renews the key of that application rather than the site's; the
        // stored key then differs from the registered one.
        PlatformTestSupport.service("cloudoauthkeyreset", PlatformTestSupport.params("password", "ops-secret", "appID", mine.getAppID()));
        assertNotEquals(mine.getApikey(), WebContext.INSTANCE.cache().getBean(ClientPairKeyBO.class).loadByClientID(mine.getAppID(), "ops").getApikey());
    }
}
