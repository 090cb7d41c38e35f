package com.inet.xportal.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.test.PlatformTestSupport;

import java.util.HashMap;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.subject.Subject;
import org.apache.struts2.ServletActionContext;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.opensymphony.xwork2.ActionContext;

/** Local-account login through the project's realm, and logout through the system/logout action. */
public class LoginLogoutTest {

    @After
    public void clean() {
        ActionContext.setContext(null);
        PlatformTestSupport.anonymous();
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() {
        for (String[] login : new String[][] { { "admin", "wrong" }, { "nobody", "admin-secret" } }) {
            try {
                PlatformTestSupport.login(login[0], login[1]);
                fail(login[0] + "/" + login[1] + " logged in");
            } catch (AuthenticationException expected) {
                assertFalse(PlatformTestSupport.anonymous().isAuthenticated());
            }
        }
    }

    @Test
    public void loginGivesAccountRolesAndLogoutEndsSession() throws Exception {
        Subject subject = PlatformTestSupport.login("admin", "admin-secret");
        assertTrue(subject.hasRole("smartcloud_admin") && subject.hasRole("smartcloud_community"));

        MockHttpServletRequest request = new MockHttpServletRequest(PlatformTestSupport.servletContext(), "GET", "/xportal/smartcloud/system/logout.iws");
        MockHttpSession session = new MockHttpSession();
        request.setSession(session);
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        ServletActionContext.setRequest(request);
        CloudLogoutAction logout = new CloudLogoutAction();
        assertEquals("success", logout.execute());
        assertFalse(subject.isAuthenticated());
        assertTrue(session.isInvalid());
    }
}
