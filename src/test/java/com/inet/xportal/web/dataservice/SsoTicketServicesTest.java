/*
 * Tests for the SSO redirect and ticket services. ssorequestredirect builds the target url, and
 * for a named application it also adds a ticket to the TicketManager cache mapping the ticket to
 * the user name. ticketvalidation answers that user name once. Each ticket is found by comparing
 * the cache key set before and after the call. Relative urls without an application stay local
 * under "xportal/". A logged-in subject is required, and the @After hook returns to anonymous.
 */
package com.inet.xportal.web.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.module.web.plugin.ApplicationAccessManager;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.TicketManager;
import com.inet.xportal.web.data.ApplicationDTO;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** SSO hand-off: a redirect to a peer application issues a one-time ticket that the peer validates. */
public class SsoTicketServicesTest {

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void redirectIssuesTicketThatValidatesOnce() {
        PlatformTestSupport.login("admin", "admin-secret");
        // A snapshot of the existing keys, so the set difference afterwards holds exactly the
        // tickets this call issued.
        Set<String> before = new HashSet<>(TicketManager.INSTANCE.ticket().getKeys());
        Map<String, Object> params = new HashMap<>();
        params.put("url", "http://peer.example.org/app/page");
        params.put("application", "peer");
        // With redirect "false" the service answers the target url as a String, which the test
        // reads.
        params.put("redirect", "false");
        String url = (String) PlatformTestSupport.service("ssorequestredirect", params);

        Set<String> issued = new HashSet<>(TicketManager.INSTANCE.ticket().getKeys());
        issued.removeAll(before);
        assertEquals(1, issued.size());
        String ticket = issued.iterator().next();
        // The ticket is appended to the target as "_md5hex", after a "_service" parameter added to
        // the query.
        assertTrue(url, url.startsWith("http://peer.example.org/app/page?_service=") && url.endsWith("&_md5hex=" + ticket));
        assertEquals("admin", TicketManager.INSTANCE.ticket().getItem(ticket));

        // Validation is made anonymously, as the peer application would call it.
        PlatformTestSupport.anonymous();
        Map<String, Object> check = new HashMap<>();
        check.put("ticket", ticket);
        assertEquals("admin", PlatformTestSupport.service("ticketvalidation", check));
        // single use: a second validation finds nothing
        assertEquals("", PlatformTestSupport.service("ticketvalidation", check));
    }

    @Test
    public void redirectWithoutApplicationStaysLocalAndIssuesNoTicket() {
        PlatformTestSupport.login("admin", "admin-secret");
        Set<String> before = new HashSet<>(TicketManager.INSTANCE.ticket().getKeys());
        Map<String, Object> params = new HashMap<>();
        params.put("url", "home/page");
        params.put("redirect", "false");
        // Without an application a relative url is prefixed with "xportal/" and no ticket is
        // added.
        assertEquals("xportal/home/page", PlatformTestSupport.service("ssorequestredirect", params));
        assertEquals(before, new HashSet<>(TicketManager.INSTANCE.ticket().getKeys()));
    }

    @Test
    public void relativePageOfAnApplicationWithItsOwnDomainGoesToThatDomain() {
        PlatformTestSupport.login("admin", "admin-secret");
        Map<String, Object> params = new HashMap<>();
        params.put("url", "home/page");
        params.put("application", "peer");
        params.put("redirect", "false");
        ApplicationDTO peer = new ApplicationDTO();
        peer.setPattern("peer");
        peer.setDomain("http://peer.example.org");
        peer.setWebContext("app");
        ArrayList<ApplicationDTO> apps = new ArrayList<>();
        apps.add(peer);
        String organ = PlatformTestSupport.action(params).getOrganId();
        ApplicationAccessManager.INSTANCE.setItem(organ, "admin", apps);
        try {
            String url = (String) PlatformTestSupport.service("ssorequestredirect", params);
            assertTrue(url, url.startsWith("http://peer.example.org/app/") && url.contains("home/page?_service="));
        } finally {
            // The entry is removed in finally so other tests see no peer application.
            ApplicationAccessManager.INSTANCE.removeItem(organ, "admin");
        }
    }

    @Test
    public void vietnameseLettersOfTheTargetAndItsParametersAreKept() {
        PlatformTestSupport.login("admin", "admin-secret");
        Map<String, Object> params = new HashMap<>();
        params.put("redirect", "false");
        // the url arrives encoded once more, in UTF-8 as browsers encode it
        params.put("url", "home/Vi%E1%BB%87t");
        assertEquals("xportal/home/Vi\u1ec7t", PlatformTestSupport.service("ssorequestredirect", params));
        // a page reference whose parameters become the query string
        params.remove("url");
        // pageBase64 carries UTF-8 JSON naming the target and its parameters; it replaces the url
        // parameter.
        params.put("pageBase64", Base64.getEncoder().encodeToString(
                "{\"redirectURL\":\"http://peer.example.org/app/page\",\"redirectParam\":{\"name\":\"Vi\u1ec7t\"}}".getBytes(StandardCharsets.UTF_8)));
        String url = (String) PlatformTestSupport.service("ssorequestredirect", params);
        // The parameter is percent-encoded in UTF-8 and placed before "_service" in the query.
        assertTrue(url, url.startsWith("http://peer.example.org/app/page?name=Vi%E1%BB%87t&_service="));
    }

    @Test(expected = org.apache.shiro.authz.UnauthorizedException.class)
    public void redirectRefusedWhenAnonymous() {
        // Without a login the service must throw UnauthorizedException, which the test expects.
        PlatformTestSupport.anonymous();
        Map<String, Object> params = new HashMap<>();
        params.put("url", "home/page");
        PlatformTestSupport.service("ssorequestredirect", params);
    }
}
