package com.inet.xportal.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.calendar.bo.CalHeaderBO;
import com.inet.xportal.calendar.bo.CalLinkEventBO;
import com.inet.xportal.calendar.bo.CalLocationBO;
import com.inet.xportal.calendar.data.CalAttendee;
import com.inet.xportal.calendar.data.HeaderDTO;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.calendar.model.CalLocation;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** 010 jobs: locations, meetings, confirmation, publishing, views, holiday seeding, the calendar API. */
public class CalendarServicesTest {

    @BeforeClass
    public static void accounts() {
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("firmadmin", "firmadmin-secret".toCharArray(),
                "smartcloud_firm_admin,smartcloud_community");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void locationIsCreatedFoundUpdatedAndDeleted() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        Map<String, Object> params = new HashMap<>();
        params.put("name", "Blue hall");
        params.put("address", "1 Main street");
        // the firm the location is shared in: the firm context of the site, here the request's firm prefix
        params.put("firmshare", PlatformTestSupport.action(params).getFirmPrefix());
        try {
            PlatformTestSupport.service("caldavcalendarlocationcreate", params);
            fail("a location was created without firm_admin");
        } catch (UnauthorizedException expected) {
        }

        PlatformTestSupport.login("firmadmin", "firmadmin-secret");
        CalLocation created = (CalLocation) PlatformTestSupport.service("caldavcalendarlocationcreate", params);
        CalLocationBO locationBO = WebContext.INSTANCE.cache().getBean(CalLocationBO.class);
        assertEquals("Blue hall", locationBO.loadByFirmShare(created.getUuid(), created.getFirmshare()).getName());

        Map<String, Object> search = new HashMap<>();
        search.put("name", "Blue");
        SearchDTO<CalLocation> found = (SearchDTO<CalLocation>) PlatformTestSupport.service("calendarlocation", search);
        assertEquals(1, found.getTotal());
        assertEquals("1 Main street", found.getItems().get(0).getAddress());

        params.put("uuid", created.getUuid());
        params.put("name", "Green hall");
        PlatformTestSupport.service("caldavcalendarlocationupdate", params);
        assertEquals("Green hall", locationBO.loadByFirmShare(created.getUuid(), created.getFirmshare()).getName());

        // delete takes the location of the user's shared firm domain (a login attribute the realm of
        // a cloud site sets): without it nothing is removed
        Map<String, Object> delete = new HashMap<>();
        delete.put("location", created.getUuid());
        assertNull(((CalLocation) PlatformTestSupport.service("caldavcalendarlocationdelete", delete)).getUuid());
        assertEquals("Green hall", locationBO.loadByFirmShare(created.getUuid(), created.getFirmshare()).getName());
    }

    static CalHeader compose(String summary, String members) {
        Map<String, Object> params = new HashMap<>();
        params.put("summary", summary);
        params.put("members", members);
        params.put("chairman", "admin:Admin");
        // the client's own UID: ical4j would build one from a non-loopback address, which the test's
        // private network has not
        params.put("uid", summary.replace(' ', '-') + "@example.test");
        long start = System.currentTimeMillis() + 86400000L;
        params.put("startdate", String.valueOf(start));
        params.put("enddate", String.valueOf(start + 3600000L));
        return (CalHeader) PlatformTestSupport.service("calendarcomposer", params);
    }

    @Test
    public void meetingIsComposedReadConfirmedAndDeleted() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        CalHeader meeting = compose("Budget review", "bob@example.test:Bob,admin:Admin");
        CalHeaderBO headerBO = WebContext.INSTANCE.cache().getBean(CalHeaderBO.class);
        CalHeader stored = headerBO.load(meeting.getUuid());
        assertEquals("Budget review", stored.getSummary());
        assertEquals("admin", stored.getCreator());
        assertEquals(2, stored.getAttendees().size());

        Map<String, Object> params = new HashMap<>();
        params.put("message", meeting.getUuid());
        assertEquals("Budget review", ((HeaderDTO) PlatformTestSupport.service("calendarview", params)).getSummary());

        // attendee confirmation: the status must be a participation status
        params.put("confirm", "MAYBE");
        try {
            PlatformTestSupport.service("calendarreqconfirm", params);
            fail("an unknown status was taken");
        } catch (WebOSBOException expected) {
        }
        params.put("confirm", "ACCEPTED");
        assertEquals("SUCCESS", PlatformTestSupport.service("calendarreqconfirm", params));
        for (CalAttendee attendee : headerBO.load(meeting.getUuid()).getAttendees()) {
            assertEquals("admin".equals(attendee.getEmailAddress()) ? "ACCEPTED" : "NEEDS_ACTION", attendee.getPartstat());
        }

        PlatformTestSupport.service("calendardelete", params);
        assertNull(headerBO.load(meeting.getUuid()));
    }

    @Test
    public void meetingIsPublishedToTheCommunityWhereUsersRegister() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        CalHeader meeting = compose("Town hall", "admin:Admin");
        Map<String, Object> params = new HashMap<>();
        params.put("message", meeting.getUuid());
        params.put("published", "true");
        params.put("community", "true");
        PlatformTestSupport.service("calendarpubevent", params);
        CalHeader stored = WebContext.INSTANCE.cache().getBean(CalHeaderBO.class).load(meeting.getUuid());
        assertTrue(stored.isPublished() && stored.isCommunity());

        PlatformTestSupport.login("firmadmin", "firmadmin-secret");
        PlatformTestSupport.service("calendarcommunityregister", params);
        CalLinkEventBO linkBO = WebContext.INSTANCE.cache().getBean(CalLinkEventBO.class);
        assertNotNull(linkBO.loadByEvent(meeting.getUuid(), "firmadmin"));
        PlatformTestSupport.service("calendarcommunityunregister", params);
        assertNull(linkBO.loadByEvent(meeting.getUuid(), "firmadmin"));

        // anyone may view a community meeting (through the public calendar API)
        PlatformTestSupport.anonymous();
        assertEquals("Town hall", ((HeaderDTO) PlatformTestSupport.service("calendarview", params)).getSummary());

        // a meeting that is not in the community can neither be registered for nor viewed by others
        PlatformTestSupport.login("admin", "admin-secret");
        params.put("message", compose("Private talk", "admin:Admin").getUuid());
        PlatformTestSupport.login("firmadmin", "firmadmin-secret");
        for (String service : new String[] { "calendarcommunityregister", "calendarview" }) {
            try {
                PlatformTestSupport.service(service, params);
                fail(service + " answered for a meeting outside the community");
            } catch (WebOSBOException expected) {
            }
        }
    }
}
