/*
 * Each test logs in as admin through PlatformTestSupport, calls named services with a parameter
 * map, and checks the plain answer each one gives. The after-hook returns the shared subject to
 * anonymous so one test's login never carries into the next. The launcher test registers an
 * ApplicationDTO in the MobileUriManager URL cache and removes it in a finally block, so the
 * singleton cache is left as it was found.
 */
package com.inet.xportal.web.cmmservice;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.MobileUriManager;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.data.ListDTO;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Services a logged-in community member calls: conference room join and commands, OAuth clients, the application launcher. */
public class ApplicationServicesTest {

    /**
     * Runs after every test, whether it passed or failed, so no test starts with the previous
     * one's subject.
     */
    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    public void conferenceWithoutScaleServiceFails() {
        PlatformTestSupport.login("admin", "admin-secret");
        // the default "firm-conference-scale" answers FAIL; without a room there is nothing to ask
        assertEquals("FAIL", PlatformTestSupport.service("conferenceauthorized", params("roomID", "room1")));
        assertEquals("FAIL", PlatformTestSupport.service("conferenceauthorized", params()));
        assertEquals("FAIL", PlatformTestSupport.service("conferenceaction", params()));
    }

    @Test
    public void oauthClientsWithoutConfiguredClients() {
        PlatformTestSupport.login("admin", "admin-secret");
        // With no OAuth clients configured, the list service answers an empty ListDTO; the profile
        // service without parameters answers a message string instead of throwing.
        assertTrue(((ListDTO<?>) PlatformTestSupport.service("oauthclientlist", params())).getElements().isEmpty());
        assertEquals("oauthClient is not empty!", PlatformTestSupport.service("oauthclientprofile", params()));
    }

    @Test
    public void mobileHomeListsRegisteredApplications() {
        PlatformTestSupport.login("admin", "admin-secret");
        ApplicationDTO app = new ApplicationDTO();
        app.setName("t037 app");
        // The cache is keyed by the application's URL, and the same key removes the entry in the
        // finally block.
        MobileUriManager.INSTANCE.urls().setItem("https://apps.example.org/t037", app);
        try {
            // an application on its own host is listed as registered
            ListDTO<?> apps = (ListDTO<?>) PlatformTestSupport.service("mobilehomeservice", params());
            boolean listed = false;
            for (Object item : apps.getElements()) {
                // The |= keeps listed true once any element matches; each element is cast to
                // ApplicationDTO, so any other element type fails with ClassCastException.
                listed |= "t037 app".equals(((ApplicationDTO) item).getName());
            }
            assertTrue(listed);
        } finally {
            // Removal sits in finally so a failed assertion still leaves the singleton cache
            // without the test entry.
            MobileUriManager.INSTANCE.urls().removeItem("https://apps.example.org/t037");
        }
    }
}
