/*
 * Exercises the social activity notification services end to end. Each test signs in the operator
 * from CloudParameterServicesTest and wipes that operator's rows through ActivityNotifyBO. It then
 * writes notifications straight through the business object, calls the services by name through
 * PlatformTestSupport, and checks the answers against counts read back from the same business
 * object. The @After hook puts the subject back to anonymous, so a signed-in operator never
 * carries into the next test.
 */
package com.inet.xportal.cloud.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.cloud.bo.ActivityNotifyBO;
import com.inet.xportal.cloud.model.ActivityNotify;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.Test;

/** Social activity notifications: social/activity/notify|loadnotify|clearnotify. */
public class ActivityNotifyServicesTest {

    /**
     * Runs after every test, so the next test starts as an anonymous subject whatever this one
     * signed in as.
     */
    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    /**
     * Stores one unread chat notification for user ops under the given activity id, with the
     * message "message " plus that id, e.g. "message a1" for "a1".
     */
    private static void notify(ActivityNotifyBO bo, String activity) {
        ActivityNotify n = new ActivityNotify();
        n.setApplication("chat");
        n.setActivityID(activity);
        n.setUsercode("ops");
        n.setMessage("message " + activity);
        bo.add(n);
    }

    @Test
    public void userCountsReadsAndClearsItsNotifications() {
        CloudParameterServicesTest.loginOperator();
        ActivityNotifyBO bo = WebContext.INSTANCE.cache().getBean(ActivityNotifyBO.class);
        // Clears every earlier row of ops so the counts below start from zero whatever order the
        // tests run in.
        bo.removeByUser("ops");
        notify(bo, "a1");
        notify(bo, "a2");
        Map<String, Object> chat = Collections.<String, Object>singletonMap("application", "chat");
        // Both notifications are still unread, so the count service answers the Long 2.
        assertEquals(2L, PlatformTestSupport.service("socialactivitynotify", chat));

        Map<String, Object> params = new HashMap<>(chat);
        params.put("activity", "a1");
        ActivityNotify loaded = (ActivityNotify) PlatformTestSupport.service("socialactivityloadnotify", params);
        assertEquals("message a1", loaded.getMessage());
        // loading marks it read: one unread left
        assertEquals(1L, bo.countActivity("ops", "chat"));

        // Clearing removes only the a2 notification, so one row is left and it is the a1 one that
        // was loaded above.
        assertEquals("SUCCESS", PlatformTestSupport.service("socialactivityclearnotify", Collections.<String, Object>singletonMap("activity", "a2")));
        assertEquals(1, bo.queryByUser("ops", null, "chat", 0, 0).getTotal());
        assertEquals("a1", bo.queryByUser("ops", null, "chat", 0, 0).getItems().get(0).getActivityID());
    }

    @Test
    public void activityNotifiedAgainAfterItWasReadIsUnreadAgain() {
        CloudParameterServicesTest.loginOperator();
        ActivityNotifyBO bo = WebContext.INSTANCE.cache().getBean(ActivityNotifyBO.class);
        bo.removeByUser("ops");
        // Creates the notification of activity a3 for a recipient list holding only ops.
        bo.notifyUpdate("", "a3", "chat", "ops", "Ops", "first", Collections.singletonList("ops"), null, null);
        Map<String, Object> params = new HashMap<>();
        params.put("application", "chat");
        params.put("activity", "a3");
        PlatformTestSupport.service("socialactivityloadnotify", params);
        assertEquals(0L, bo.countActivity("ops", "chat"));
        // A second update of the same activity after it was read turns it unread again, so the
        // count goes from 0 back to 1.
        bo.notifyUpdate("", "a3", "chat", "ops", "Ops", "second", Collections.singletonList("ops"), null, null);
        assertEquals(1L, bo.countActivity("ops", "chat"));
    }

    @Test
    public void anonymousSubjectIsRefused() {
        // Set here as well because no @Before resets the subject, and this may be the first test
        // to run.
        PlatformTestSupport.anonymous();
        try {
            PlatformTestSupport.service("socialactivitynotify", Collections.<String, Object>emptyMap());
            fail("answered an anonymous subject");
        } catch (UnauthorizedException expected) {
            // The refusal is an UnauthorizedException whose message carries "Access denied".
            assertTrue(expected.getMessage().contains("Access denied"));
        }
    }
}
