/*
 * Signs accounts in through the server's Shiro filter and a CAS realm, and logs out through the
 * logout action. shiro() builds the filter once for the class and, in the same step, creates two
 * accounts and captures the passwords mailed to them. signIn posts the sign-in form through that
 * filter and returns the authenticated session. reaches then replays the session against a firm's
 * service address to see whether roles let a call through. After each test the thread's action
 * context and subject are reset.
 */
package com.inet.xportal.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static com.inet.xportal.test.PlatformTestSupport.params;

import com.icegreen.greenmail.util.GreenMail;
import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.ServicePackage;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.listener.CloudSecurityEnvironmentListener;
import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.CloudCASSecurityRealm;
import com.inet.xportal.web.security.token.CasToken;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.servlet.ShiroFilter;
import org.apache.struts2.ServletActionContext;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.opensymphony.xwork2.ActionContext;

/** Sign-in through the server's Shiro filter and through the project's realm, and logout through the system/logout action. */
public class LoginLogoutTest {

    @After
    public void clean() {
        // ActionContext is held per thread, so the logout test's context would otherwise be
        // visible to whatever runs next on this thread.
        ActionContext.setContext(null);
        PlatformTestSupport.anonymous();
    }

    /** The server's Shiro filter, over the environment that web.xml's listener builds from the shipped shiro.ini. */
    private static ShiroFilter shiro;

    /** The passwords mailed to the accounts this class makes. */
    private static final Map<String, String> mailed = new HashMap<String, String>();

    /**
     * The method is synchronized and checks for null, so the setup runs once per JVM and every
     * later call returns the same filter; callers must call it before they read mailed.
     */
    private static synchronized ShiroFilter shiro() throws Exception {
        if (shiro == null) {
            PlatformTestSupport.platform();
            // Must run before init, which takes the environment this listener leaves on the
            // servlet context.
            new CloudSecurityEnvironmentListener().contextInitialized(new ServletContextEvent(PlatformTestSupport.servletContext()));
            // the site's sign-in page, registered as the page deploy registers a page of type LOGIN_FORM_PAGE (none ships)
            CloudSecurityContext.INSTANCE.cache().loginForm("/smartcloud/page/login.iws");
            shiro = new ShiroFilter();
            shiro.init(new MockFilterConfig(PlatformTestSupport.servletContext(), "shiro"));
            // an account made by the firm administrator with the site's firm_user role, and one made by registering a
            // firm; their letters
            GreenMail smtp = PlatformTestSupport.smtp();
            try {
                AccountAdministrationTest.firmAdmin();
                PlatformTestSupport.service("ldapfirmacctcreate", params("username", "t57ann", "email", "t57ann@example.com", "roles", "firm_user"));
                // the firm is registered by its founder, a new user, on a trial of a package of the site's application (the
                // management's catalogue, stored as the tests store packages); the registration makes the founder its member
                // with the firm's default roles (registerService)
                FirmServiceBO serviceBO = WebContext.INSTANCE.cache().getBean(FirmServiceBO.class);
                CloudApplication application = new CloudApplication();
                application.setName(WebContext.INSTANCE.cache().getApplication());
                ServicePackage trial = new ServicePackage();
                trial.setName("t57-trial");
                trial.setTrialMode(true);
                trial.setTrialDay(30);
                trial.setApplications(new ArrayList<String>(Collections.singletonList(serviceBO.getApplicationBO().add(application))));
                String trialID = serviceBO.getPackageBO().add(trial);
                // Dropping back to anonymous makes the registration run as the new founder, not as
                // the firm administrator.
                PlatformTestSupport.anonymous();
                PlatformTestSupport.service("cloudfirmpaymentregister", params("username", "t57bob", "email", "t57bob@example.com",
                        "orgName", "T57 Ltd", "uriPrefix", "t57firm", "servicePackageID", trialID, "trial", "true"));
                for (String user : new String[] { "t57ann", "t57bob" }) {
                    // Takes exactly eight non-space characters between "Password: " and "</p>",
                    // e.g. "Password: ab3Kx9Qz</p>" gives "ab3Kx9Qz"; the key uses the sign-in
                    // name form, not the mail address.
                    Matcher password = Pattern.compile("Password: (\\S{8})</p>")
                            .matcher(AccountAdministrationTest.letter(smtp, user + "@example.com", "Your new account"));
                    assertTrue(password.find());
                    mailed.put(user + "@smartcloud.example", password.group(1));
                }
            } finally {
                smtp.stop();
                System.clearProperty("mail.smtp.host");
                System.clearProperty("mail.smtp.port");
                PlatformTestSupport.anonymous();
            }
        }
        return shiro;
    }

    /** Posts the sign-in form through the Shiro filter, as the server gets it, in a new session, and gives the session. */
    private static MockHttpSession signIn(String username, String password) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(PlatformTestSupport.servletContext(), "POST", "/xportal/smartcloud/page/login.iws");
        request.setContextPath("/xportal");
        request.setServletPath("/smartcloud/page/login.iws");
        request.addParameter("username", username);
        request.addParameter("password", password);
        request.setSession(new MockHttpSession(PlatformTestSupport.servletContext()));
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A handled sign-in is answered by the filter with a redirect, so reaching the chain means
        // the form was not taken as a sign-in.
        shiro().doFilter(request, response, (req, res) -> fail("the sign-in went on past the filter"));
        assertEquals(302, response.getStatus());
        // The session now carries the signed-in subject that reaches relies on.
        return (MockHttpSession) request.getSession();
    }

    /** Whether a request of the session, through the Shiro filter, may call the service on the firm's address. */
    private static boolean reaches(MockHttpSession session, String firm, String name) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(PlatformTestSupport.servletContext(), "POST", "/xportal/" + firm + "/service.iws");
        request.setContextPath("/xportal");
        request.setServletPath("/" + firm + "/service.iws");
        request.setSession(session);
        // An array, because the lambda cannot assign a local variable.
        boolean[] reached = new boolean[1];
        // The chain runs only if the filter lets the request through; a stopped request leaves
        // reached false as well.
        shiro().doFilter(request, new MockHttpServletResponse(), (req, res) -> {
            DataServiceDTO service = DataServiceManager.INSTANCE.cache().getItem(name);
            // The page URI is the firm's prefix plus the uri from the service class's page
            // annotation, so the same service is checked under different firms.
            String page = "/" + firm + "/" + service.getClazz().getAnnotation(XPortalPageRequest.class).uri();
            try {
                ((DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, service.getClazz()))
                        .execution(PlatformTestSupport.page(PlatformTestSupport.action(page, params()), service), service, params());
                reached[0] = true;
            } catch (UnauthorizedException refused) {
            }
        });
        return reached[0];
    }

    @Test
    public void accountMadeByTheAdministratorSignsInWithItsMailedPasswordAndHoldsItsRoles() throws Exception {
        shiro();
        MockHttpSession ann = signIn("t57ann@smartcloud.example", mailed.get("t57ann@smartcloud.example"));
        // ann was made with the firm_user role on the site, and that role lets her call the
        // service on the site's own address.
        assertTrue(reaches(ann, "smartcloud", "cloudoauthkeyreset"));

        // the firm's founder holds the firm's default roles on the firm's address, not on the site's
        String bob = "t57bob@smartcloud.example";
        MockHttpSession member = signIn(bob, mailed.get(bob));
        // bob's default roles belong to t57firm, so the site address refuses him and his firm's
        // address lets him through.
        assertFalse(reaches(member, "smartcloud", "cloudoauthkeyreset"));
        assertTrue(reaches(member, "t57firm", "cloudoauthkeyreset"));
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefusedByTheSignInFilter() throws Exception {
        shiro();
        // The second pair uses ann's real password with an unknown name, so that refusal cannot
        // come from a wrong password.
        for (String[] login : new String[][] { { "t57ann@smartcloud.example", "wrong" }, { "t57nobody@smartcloud.example", mailed.get("t57ann@smartcloud.example") } }) {
            try {
                signIn(login[0], login[1]);
                fail(login[0] + "/" + login[1] + " signed in");
            } catch (ServletException refused) {
                // The filter reports a refused sign-in as a ServletException wrapping an
                // IllegalStateException, so signIn never gets to its 302 check.
                assertTrue(refused.getCause() instanceof IllegalStateException);
            }
        }
    }

    @Test
    public void pageForEverySignedInUserIsOpenToAUserHoldingRoles() throws Exception {
        shiro();
        // the logout page's security, "*" (any signed-in user), registered as the page deploy does once Shiro is up
        PageUtil.pageSecurity("*", "smartcloud", "/smartcloud/system/logout.iws", false);
        try {
            PlatformTestSupport.login("admin", "admin-secret");
            // getRoles gives the roles joined by commas; split, they form the list that hasAccess
            // matches against "*".
            assertTrue(CloudSecurityContext.INSTANCE.hasAccess("/smartcloud/system/logout.iws", Arrays.asList(SecurityUtil.getRoles().split(","))));
        } finally {
            CloudSecurityContext.INSTANCE.cache().unregister("/smartcloud/system/logout.iws");
        }
    }

    @Test
    public void loginGivesAccountRolesAndLogoutEndsSession() throws Exception {
        Subject subject = PlatformTestSupport.login("admin", "admin-secret");
        assertTrue(subject.hasRole("smartcloud_admin") && subject.hasRole("smartcloud_community"));

        MockHttpServletRequest request = new MockHttpServletRequest(PlatformTestSupport.servletContext(), "GET", "/xportal/smartcloud/system/logout.iws");
        MockHttpSession session = new MockHttpSession();
        request.setSession(session);
        // CloudLogoutAction reads the request through ServletActionContext, which needs an
        // ActionContext on this thread; clean() removes it afterwards.
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        ServletActionContext.setRequest(request);
        CloudLogoutAction logout = new CloudLogoutAction();
        assertEquals("success", logout.execute());
        assertFalse(subject.isAuthenticated());
        // Logout must both end the subject's authentication and invalidate the HTTP session.
        assertTrue(session.isInvalid());
    }

    @Test
    public void casTicketIsValidatedByTheCasServer() throws Exception {
        PlatformTestSupport.platform();
        // the CAS server: a ticket "ST-good" stands for the admin account, any other is refused
        HttpServer cas = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cas.createContext("/cas/serviceValidate", exchange -> {
            // Only a query holding ticket=ST-good gets a success naming admin; anything else gets
            // an INVALID_TICKET failure.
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
        // Replaces the platform's CAS service with this one; the finally block rebuilds it from
        // the shipped ini's [caas] section so later tests get the configured one back.
        CloudAASService.INSTANCE.buildAccount(ini.getSection("caas"), null);
        try {
            CloudCASSecurityRealm realm = new CloudCASSecurityRealm("cas");
            realm.setCasServerUrlPrefix("http://127.0.0.1:" + cas.getAddress().getPort() + "/cas");
            realm.setCasService("http://127.0.0.1/xportal");
            // A security manager of its own, holding only this realm, so these logins do not touch
            // the filter's environment.
            DefaultSecurityManager manager = new DefaultSecurityManager(realm);
            Subject subject = new Subject.Builder(manager).buildSubject();
            subject.login(new CasToken("127.0.0.1", "ST-good", null, false));
            assertEquals("admin", subject.getPrincipal());
            assertTrue(subject.hasRole("smartcloud_admin"));
            try {
                // A fresh subject, so the refusal is checked without the admin login made above.
                new Subject.Builder(manager).buildSubject().login(new CasToken("127.0.0.1", "ST-bad", null, false));
                fail("a refused ticket logged in");
            } catch (AuthenticationException expected) {
            }
        } finally {
            CloudAASService.INSTANCE.buildAccount(ConfigureLoader.INSTANCE.ini().getSection("caas"), null);
            // Stops at once, with no delay for open exchanges.
            cas.stop(0);
        }
    }
}
