package com.inet.xportal.web.cmmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.Test;

/** The "who am I / what may I do" services, for a logged-in user and for an anonymous subject. */
public class UserRoleServicesTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void loggedInUserGetsItsRolesAndNoFirmItHasNoRolesIn() {
        PlatformTestSupport.login("admin", "admin-secret");

        JSONObject roles = (JSONObject) PlatformTestSupport.service("systemuserrolelist", Collections.<String, Object>emptyMap());
        // smartcloud_community (from the store's role service) and smartcloud_admin are listed without their site prefix
        assertEquals("[\"community\",\"admin\"]", roles.getJSONArray(WebContext.INSTANCE.cache().getWebContext()).toString());

        // the platform's own site (the request's firm prefix when no application is named) authorizes its user
        assertEquals(Boolean.TRUE, PlatformTestSupport.service("serviceauthorized", Collections.<String, Object>emptyMap()));
        Map<String, Object> params = new HashMap<>();
        // the user holds roles of the platform's own site only, none in another organisation
        params.put("appName", "acme");
        assertEquals(Boolean.FALSE, PlatformTestSupport.service("serviceauthorized", params));
    }

    @Test
    public void anonymousSubjectIsRefused() {
        PlatformTestSupport.anonymous();
        for (String service : new String[] { "systemuserrolelist", "serviceauthorized" }) {
            try {
                PlatformTestSupport.service(service, Collections.<String, Object>emptyMap());
                throw new AssertionError(service + " answered an anonymous subject");
            } catch (UnauthorizedException expected) {
                assertTrue(expected.getMessage().contains("Access denied"));
            }
        }
    }
}
