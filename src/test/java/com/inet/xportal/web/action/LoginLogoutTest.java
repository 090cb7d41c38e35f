package com.inet.xportal.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.CloudCASSecurityRealm;
import com.inet.xportal.web.security.token.CasToken;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import java.util.HashMap;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.config.Ini;
import org.apache.shiro.mgt.DefaultSecurityManager;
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

    @Test
    public void casTicketIsValidatedByTheCasServer() throws Exception {
        PlatformTestSupport.platform();
        // the CAS server: a ticket "ST-good" stands for the admin account, any other is refused
        HttpServer cas = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cas.createContext("/cas/serviceValidate", exchange -> {
            String body = exchange.getRequestURI().getQuery().contains("ticket=ST-good")
                    ? "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationSuccess><cas:user>admin</cas:user>"
                            + "</cas:authenticationSuccess></cas:serviceResponse>"
                    : "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationFailure code='INVALID_TICKET'>no</cas:authenticationFailure></cas:serviceResponse>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        cas.start();
        // the CAS sign-in: the [caas] service for CAS tickets
        Ini ini = new Ini();
        ini.load("[caas]\nservice = com.inet.xportal.web.security.impl.CasAuthenticatingService");
        CloudAASService.INSTANCE.buildAccount(ini.getSection("caas"), null);
        try {
            CloudCASSecurityRealm realm = new CloudCASSecurityRealm("cas");
            realm.setCasServerUrlPrefix("http://127.0.0.1:" + cas.getAddress().getPort() + "/cas");
            realm.setCasService("http://127.0.0.1/xportal");
            DefaultSecurityManager manager = new DefaultSecurityManager(realm);
            Subject subject = new Subject.Builder(manager).buildSubject();
            subject.login(new CasToken("127.0.0.1", "ST-good", null, false));
            assertEquals("admin", subject.getPrincipal());
            assertTrue(subject.hasRole("smartcloud_admin"));
            try {
                new Subject.Builder(manager).buildSubject().login(new CasToken("127.0.0.1", "ST-bad", null, false));
                fail("a refused ticket logged in");
            } catch (AuthenticationException expected) {
            }
        } finally {
            CloudAASService.INSTANCE.buildAccount(ConfigureLoader.INSTANCE.ini().getSection("caas"), null);
            cas.stop(0);
        }
    }
}
