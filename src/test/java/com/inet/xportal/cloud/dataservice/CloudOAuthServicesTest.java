package com.inet.xportal.cloud.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.cloud.oauthservice.OAuthVerificationService;
import com.inet.xportal.cloud.bo.ClientPairKeyBO;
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

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void keyIsNotResetWithoutAMatchingPassword() {
        CloudParameterServicesTest.loginOperator();
        ClientPairKeyBO bo = WebContext.INSTANCE.cache().getBean(ClientPairKeyBO.class);
        bo.removeAppID("app-1");
        ClientPairKey key = new ClientPairKey();
        key.setAppID("app-1");
        key.setClientID("ops");
        key.setApikey("old-key");
        bo.add(key);
        Map<String, Object> params = new HashMap<>();
        params.put("appID", "app-1");
        params.put("password", "wrong");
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
        assertEquals("", gate.verification(request, "no-such-key", "scope"));
    }
}
