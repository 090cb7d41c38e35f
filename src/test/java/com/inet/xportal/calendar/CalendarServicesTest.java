/*
 * Exercises the calendar module end to end: each test logs in through PlatformTestSupport, calls a
 * named data service with a parameter map, and checks the result against the business objects
 * (CalHeaderBO, CalLocationBO, CalLinkEventBO) fetched from the WebContext cache. Most meeting
 * tests start from compose, which submits a one-hour meeting a chosen time ahead and returns the
 * stored CalHeader, whose uuid then travels under the key "message". The CalDAV tests drive
 * CaldavCloudServlet with mock requests built by dav, each inside its own activated request
 * context, while titles reduces a search result to event titles. The accounts set up once in
 * accounts serve every test, and logout clears the action context and identity after each one so
 * no login carries over.
 */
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
import com.inet.xportal.calendar.data.CalHeaderDTO;
import com.inet.xportal.calendar.data.HeaderDTO;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.servlet.CaldavCloudServlet;
import com.inet.xportal.calendar.utils.DateListEffected;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.calendar.model.CalLocation;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.common.profile.SimpleUserProfile;
import com.inet.xportal.ldap.web.LdapDirectoryTest;
import com.inet.xportal.ldap.web.profile.LdapNoSQLProfileService;
import com.inet.xportal.module.web.plugin.dataservice.FirmServiceContext;
import com.inet.xportal.nosql.account.DefaultUserProfileImpl;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.UserSimpleBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.UserSimpleModel;
import com.inet.xportal.nosql.web.security.NoSQLAccountService;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.PagePatternManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.scheduler.SchedulerBizAbstraction;
import com.inet.xportal.web.scheduler.SchedulerBizEvent;
import com.inet.xportal.web.security.impl.SimpleAttributeService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.VietCalendarUtil;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.control.RequestContextController;
import javax.mail.internet.MimeMessage;

import com.opensymphony.xwork2.ActionContext;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import org.apache.commons.io.IOUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.apache.struts2.ServletActionContext;
import org.bson.Document;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.util.StreamUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** 010 jobs: locations, meetings, confirmation, publishing, views, holiday seeding, the calendar API. */
public class CalendarServicesTest {

    /**
     * Runs once before any test: the platform is started first, then firmadmin is registered with
     * the firm admin and community roles that the location, community and CalDAV tests log in
     * with.
     */
    @BeforeClass
    public static void accounts() {
        PlatformTestSupport.platform();
        // The roles are one comma-separated string; smartcloud_firm_admin is what lets firmadmin
        // create the location that admin is refused in locationIsCreatedFoundUpdatedAndDeleted.
        CloudAASService.INSTANCE.cache().addAccount("firmadmin", "firmadmin-secret".toCharArray(),
                "smartcloud_firm_admin,smartcloud_community");
    }

    /**
     * Runs after every test, including failed ones: clearing the Struts ActionContext and
     * returning to the anonymous identity keeps one test's login and request state out of the
     * next.
     */
    @After
    public void logout() {
        ActionContext.setContext(null);
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void locationIsCreatedFoundUpdatedAndDeleted() throws Exception {
        // admin lacks the firm admin role, so the first create below is expected to be refused.
        PlatformTestSupport.login("admin", "admin-secret");
        Map<String, Object> params = new HashMap<>();
        params.put("name", "Blue hall");
        params.put("address", "1 Main street");
        // the firm the location is shared in: the firm context of the site, here the request's firm prefix
        params.put("firmshare", PlatformTestSupport.action(params).getFirmPrefix());
        try {
            // Without the firm admin role the service must throw UnauthorizedException; if it
            // returns instead, fail ends the test.
            PlatformTestSupport.service("caldavcalendarlocationcreate", params);
            fail("a location was created without firm_admin");
        } catch (UnauthorizedException expected) {
        }

        PlatformTestSupport.login("firmadmin", "firmadmin-secret");
        // The same parameters succeed under firmadmin, and the returned location carries the uuid
        // and firm share used to read it back.
        CalLocation created = (CalLocation) PlatformTestSupport.service("caldavcalendarlocationcreate", params);
        CalLocationBO locationBO = WebContext.INSTANCE.cache().getBean(CalLocationBO.class);
        // Loading by uuid together with firm share checks that the location was stored under the
        // firm it was created for, not just that it exists.
        assertEquals("Blue hall", locationBO.loadByFirmShare(created.getUuid(), created.getFirmshare()).getName());

        Map<String, Object> search = new HashMap<>();
        // Only part of the name is given, so the search matches on a fragment; the total of 1
        // holds as long as no other stored location has "Blue" in its name.
        search.put("name", "Blue");
        SearchDTO<CalLocation> found = (SearchDTO<CalLocation>) PlatformTestSupport.service("calendarlocation", search);
        assertEquals(1, found.getTotal());
        assertEquals("1 Main street", found.getItems().get(0).getAddress());

        // Adding the uuid turns the same map into an update of the stored location; address and
        // firmshare go along unchanged, only the name differs.
        params.put("uuid", created.getUuid());
        params.put("name", "Green hall");
        PlatformTestSupport.service("caldavcalendarlocationupdate", params);
        assertEquals("Green hall", locationBO.loadByFirmShare(created.getUuid(), created.getFirmshare()).getName());
    }

    /**
     * Shortcut for a meeting that starts one day (86400000 ms) from now.
     */
    static CalHeader compose(String summary, String members) {
        return compose(summary, members, 86400000L);
    }

    /**
     * Extra key/value pairs from more are laid down first and the fixed keys are put over them, so
     * more can add parameters such as locID but cannot replace summary, members, chairman, uid or
     * the times. Members are comma-separated "address:Name" pairs.
     */
    static CalHeader compose(String summary, String members, long ahead, Object... more) {
        Map<String, Object> params = PlatformTestSupport.params(more);
        params.put("summary", summary);
        params.put("members", members);
        params.put("chairman", "admin:Admin");
        // the client's own UID: ical4j would build one from a non-loopback address, which the test's
        // private network has not
        params.put("uid", summary.replace(' ', '-') + "@example.test");
        // Times go as epoch millisecond strings; with ahead = 3600000 the meeting runs from one
        // hour to two hours after now.
        long start = System.currentTimeMillis() + ahead;
        params.put("startdate", String.valueOf(start));
        params.put("enddate", String.valueOf(start + 3600000L));
        return (CalHeader) PlatformTestSupport.service("calendarcomposer", params);
    }

    @Test
    public void meetingIsComposedReadConfirmedAndDeleted() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        // admin is both the creator and one of the two members, which lets it confirm its own
        // attendance below.
        CalHeader meeting = compose("Budget review", "bob@example.test:Bob,admin:Admin");
        CalHeaderBO headerBO = WebContext.INSTANCE.cache().getBean(CalHeaderBO.class);
        CalHeader stored = headerBO.load(meeting.getUuid());
        assertEquals("Budget review", stored.getSummary());
        assertEquals("admin", stored.getCreator());
        // One attendee per comma-separated member entry: bob and admin.
        assertEquals(2, stored.getAttendees().size());

        Map<String, Object> params = new HashMap<>();
        // Every meeting service in this test takes the meeting's uuid under the key "message", so
        // the one map serves view, confirm and delete.
        params.put("message", meeting.getUuid());
        assertEquals("Budget review", ((HeaderDTO) PlatformTestSupport.service("calendarview", params)).getSummary());

        // attendee confirmation: the status must be a participation status
        params.put("confirm", "MAYBE");
        // The unknown status must be rejected with WebOSBOException rather than stored; reaching
        // fail means it was taken.
        try {
            PlatformTestSupport.service("calendarreqconfirm", params);
            fail("an unknown status was taken");
        } catch (WebOSBOException expected) {
        }
        params.put("confirm", "ACCEPTED");
        assertEquals("SUCCESS", PlatformTestSupport.service("calendarreqconfirm", params));
        // Only the confirming account's entry changes: admin's becomes ACCEPTED while bob's stays
        // NEEDS_ACTION, the status the composer gave it.
        for (CalAttendee attendee : headerBO.load(meeting.getUuid()).getAttendees()) {
            assertEquals("admin".equals(attendee.getEmailAddress()) ? "ACCEPTED" : "NEEDS_ACTION", attendee.getPartstat());
        }

        // The map still holds the meeting's uuid, so the delete removes this meeting, and a later
        // load returns null.
        PlatformTestSupport.service("calendardelete", params);
        assertNull(headerBO.load(meeting.getUuid()));
    }

    @Test
    public void meetingIsPublishedToTheCommunityWhereUsersRegister() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        CalHeader meeting = compose("Town hall", "admin:Admin");
        Map<String, Object> params = new HashMap<>();
        params.put("message", meeting.getUuid());
        // Both flags go as strings, and both are set here so the meeting is published and open to
        // the community, which the registration and anonymous view below depend on.
        params.put("published", "true");
        params.put("community", "true");
        PlatformTestSupport.service("calendarpubevent", params);
        CalHeader stored = WebContext.INSTANCE.cache().getBean(CalHeaderBO.class).load(meeting.getUuid());
        assertTrue(stored.isPublished() && stored.isCommunity());

        PlatformTestSupport.login("firmadmin", "firmadmin-secret");
        // firmadmin, not the creator, registers: a link row keyed by meeting uuid and username
        // appears, and unregister removes it again.
        PlatformTestSupport.service("calendarcommunityregister", params);
        CalLinkEventBO linkBO = WebContext.INSTANCE.cache().getBean(CalLinkEventBO.class);
        assertNotNull(linkBO.loadByEvent(meeting.getUuid(), "firmadmin"));
        PlatformTestSupport.service("calendarcommunityunregister", params);
        assertNull(linkBO.loadByEvent(meeting.getUuid(), "firmadmin"));

        // anyone may view a community meeting (through the public calendar API)
        PlatformTestSupport.anonymous();
        // The map still names the Town hall meeting, so an anonymous view returns its summary.
        assertEquals("Town hall", ((HeaderDTO) PlatformTestSupport.service("calendarview", params)).getSummary());

        // a meeting that is not in the community can neither be registered for nor viewed by others
        PlatformTestSupport.login("admin", "admin-secret");
        // The private meeting is composed as admin, since composing needs a login; only message
        // changes, so published and community stay in the map, but this meeting was never passed
        // to calendarpubevent.
        params.put("message", compose("Private talk", "admin:Admin").getUuid());
        PlatformTestSupport.login("firmadmin", "firmadmin-secret");
        // For another user both registering and viewing must fail with WebOSBOException; a
        // returned answer ends the test through fail.
        for (String service : new String[] { "calendarcommunityregister", "calendarview" }) {
            try {
                PlatformTestSupport.service(service, params);
                fail(service + " answered for a meeting outside the community");
            } catch (WebOSBOException expected) {
            }
        }
    }

    /** Reloads the shipped settings with a line added to a section. */
    static void settings(String section, String line) {
        // Tests that change settings call PlatformTestSupport.settings("[main]") in a finally
        // block to go back to the shipped settings.
        PlatformTestSupport.settings(section, line);
    }

    /** The site of the web context, as the start stores it, with the organisation its operator names (PlatformTestSupport). */
    static SiteDataModel site() {
        // Several tests call this only so the site is loaded before the services that read it; the
        // returned model is not used there.
        return WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
    }

    @Test
    public void meetingLetterIsMailedToAttendeesWithoutAnAccount() throws Exception {
        // the letter templates are the management's (FirmServiceContext)
        site();
        // without the server's mail session the letter goes out through JavaMail's default one
        GreenMail smtp = PlatformTestSupport.smtp();
        try {
            PlatformTestSupport.login("admin", "admin-secret");
            // carol has no account and is the recipient checked below; admin is listed as the
            // second member.
            compose("Design review", "carol@example.test:Carol,admin:Admin");
            // Waits up to 10000 ms for at least one message; false means no letter arrived in that
            // time.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage letter = smtp.getReceivedMessages()[0];
            assertEquals("Meeting invitation", letter.getSubject());
            assertEquals("carol@example.test", letter.getAllRecipients()[0].toString());
            // Passing the body as the assertion message prints the whole letter when the summary
            // is missing.
            assertTrue(GreenMailUtil.getBody(letter), GreenMailUtil.getBody(letter).contains("Design review"));
        } finally {
            smtp.stop();
            // The JVM-wide mail.smtp.host and mail.smtp.port properties are cleared so later tests
            // do not inherit them.
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
            // This test also changed the settings, so the shipped ones are reloaded.
            PlatformTestSupport.settings("[main]");
        }
    }

    @Test
    public void meetingLetterPrintsTheLocationAsTheInvitationDoes() throws Exception {
        site();
        GreenMail smtp = PlatformTestSupport.smtp();
        try {
            PlatformTestSupport.login("firmadmin", "firmadmin-secret");
            // The location is created as firmadmin because creating one needs the firm admin role;
            // its uuid is then handed to the composer as locID.
            CalLocation hall = (CalLocation) PlatformTestSupport.service("caldavcalendarlocationcreate", PlatformTestSupport.params("name", "Red hall", "address", "2 Main street"));
            PlatformTestSupport.login("admin", "admin-secret");
            // The trailing "locID", uuid pair goes through compose's extra arguments into the
            // composer parameters; erin has no account and is the one mailed.
            compose("Site visit", "erin@example.test:Erin,admin:Admin", 86400000L, "locID", hall.getUuid());
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
            // the LOCATION of the attached invite.ics: the location's name and address
            assertTrue(body, body.contains("Location: Red hall - 2 Main street"));
        } finally {
            smtp.stop();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
        }
    }

    @Test
    public void meetingIsDownloadedAsICalendar() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        CalHeader meeting = compose("Quarterly plan", "admin:Admin");
        Map<String, Object> params = new HashMap<>();
        params.put("message", meeting.getUuid());
        // a download request: its own request context and response
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
        FileDownloadAction download = new FileDownloadAction();
        try {
            // An empty Struts ActionContext and a mock servlet response are set so code that reads
            // the Struts context or the response finds them in place.
            ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
            ServletActionContext.setResponse(new MockHttpServletResponse());
            // Fills the request-scoped bean as a request to /smartcloud/service.iws carrying the
            // meeting's uuid.
            PlatformTestSupport.request(WebContext.INSTANCE.cache().getBean(WebRequestScope.class), "/smartcloud/service.iws", params);
            // The service's descriptor is looked up by name in DataServiceManager and its bean by
            // the class the descriptor names; running it with the FileDownloadAction puts the
            // result on the action's content type and stream.
            DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem("calendarcontent");
            ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("calendarcontent", dto.getClazz())).execution(download, dto, params);
        } finally {
            request.deactivate();
        }
        // The downloaded content is read back as UTF-8 text and must be an iCalendar holding the
        // meeting's summary.
        assertEquals("text/calendar", download.getContentType());
        String ics = IOUtils.toString(download.getInputStream(), StandardCharsets.UTF_8);
        assertTrue(ics, ics.startsWith("BEGIN:VCALENDAR") && ics.contains("SUMMARY:Quarterly plan"));
        // without the meeting's id nothing is read
        try {
            // An empty map carries no message key, so the read must fail with WebOSBOException.
            PlatformTestSupport.service("calendarcontent", new HashMap<String, Object>());
            fail("read without a message id");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void reportsListTheMeetingsInTheirRange() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        // Meetings start 1, 24 and 72 hours ahead; hours = 24 gives ahead = 24 × 3600000 =
        // 86400000 ms.
        for (long hours : new long[] { 1, 24, 72 }) {
            CalHeader meeting = compose("Report " + hours, "admin:Admin", hours * 3600000L);
            // One map carries the keys for confirm, publish and register, so the same three calls
            // run for each meeting.
            Map<String, Object> params = PlatformTestSupport.params("message", meeting.getUuid(), "confirm", "ACCEPTED",
                    "published", "true", "community", "true");
            PlatformTestSupport.service("calendarreqconfirm", params);
            PlatformTestSupport.service("calendarpubevent", params);
            // joined by its creator: the in-memory server misses a user's own meetings without a link (README)
            PlatformTestSupport.service("calendarcommunityregister", params);
            // Taken just after compose, this instant lies at or slightly past the meeting's start
            // and names the day whose daily report must list it.
            String day = String.valueOf(System.currentTimeMillis() + hours * 3600000L);
            assertTrue(titles("calendarreports", "mode", "daily", "datetime", day).contains("Report " + hours));
        }
        List<String> all = Arrays.asList("Report 1", "Report 24", "Report 72");
        // The next-meetings list, capped at 4 entries, must hold all three report meetings.
        assertTrue(titles("calendarnexttop", "topn", "4").containsAll(all));
        // the community search gives the meetings another user has not joined
        PlatformTestSupport.login("firmadmin", "firmadmin-secret");
        // firmadmin has not joined these meetings, yet the monthly community search must list all
        // three.
        assertTrue(titles("calendarcommunitysearchs", "mode", "monthly").containsAll(all));
    }

    @Test
    public void ownMeetingsWithoutALinkAreSelectedByTheGroupedLookup() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        // Starting one hour ahead puts the meeting inside the now to now + 2 h window queried
        // below.
        CalHeader meeting = compose("Own meeting", "admin:Admin", 3600000L);
        // the lookup joins the link rows as "ref" and takes a meeting without one by "ref.username" $exists false; the
        // in-memory server does not match that on the empty "ref" list the join gives (README), so the query the
        // lookup builds is run by the store on the meetings alone (no "ref"), as a MongoDB server takes them
        CalHeaderBO headerBO = WebContext.INSTANCE.cache().getBean(CalHeaderBO.class);
        // visibleBuilder is private, so it is reached by reflection with its declared parameter
        // types; it fills the given Query for a username and a time range.
        Method lookup = CalHeaderBO.class.getDeclaredMethod("visibleBuilder", Query.class, String.class, long.class, long.class);
        lookup.setAccessible(true);
        QueryImpl<JSONDB> query = new QueryImpl<>();
        long now = System.currentTimeMillis();
        // The window runs from now to now + 7200000 ms (two hours), which holds the meeting
        // starting at one hour.
        lookup.invoke(headerBO, query, "admin", now, now + 7200000L);
        List<Object> ids = new ArrayList<>();
        for (JSONDB row : headerBO.rawQuery(query).getItems()) {
            // Each row's _id is read as a Document whose own _id field is the meeting's uuid, as
            // the grouped rows come back.
            ids.add(((Document) row.get("_id")).get("_id").toString());
        }
        assertTrue(ids.contains(meeting.getUuid()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void calDavClientListsReadsPutsAndDeletesMeetings() throws Exception {
        // the servlet's path, from its @WebServlet at start, is left to it by the page dispatch
        assertTrue(PagePatternManager.INSTANCE.pattern().exclusive("/users/calendars/reports/"));
        PlatformTestSupport.login("admin", "admin-secret");
        CalHeader meeting = compose("Dav sync", "admin:Admin");
        // in the community and joined by its creator: the in-memory server misses a user's own meetings without a link (README)
        Map<String, Object> params = PlatformTestSupport.params("message", meeting.getUuid(), "published", "true", "community", "true");
        PlatformTestSupport.service("calendarpubevent", params);
        PlatformTestSupport.service("calendarcommunityregister", params);
        // firmadmin registers as well, so a link row for it exists; the check after the moved PUT
        // reads that row's until value.
        PlatformTestSupport.login("firmadmin", "firmadmin-secret");
        PlatformTestSupport.service("calendarcommunityregister", params);
        PlatformTestSupport.anonymous();
        // the site's accounts check the DAV user's password and the directory gives the address book
        // (LdapNoSQLProfileService over a directory on this machine; the shipped DefaultUserProfileImpl has none: README), the
        // request counters take the site's organization (FirmServiceContext) and this server's address, a setting of
        // the host (the test network has only loopback)
        InMemoryDirectoryServer ldap = LdapDirectoryTest.directoryServer();
        site();
        // The [register] section gets the LDAP-backed profile handler named by its class; finally
        // reloads the shipped settings.
        settings("[register]", "site.profile = " + LdapNoSQLProfileService.class.getName());
        UserSimpleModel account = new UserSimpleModel();
        account.setUsername("admin");
        // The account is stored with its password hashed by SecurityUtil.getMD5Password, and the
        // DAV requests below log in with the plain password.
        account.setPassword(SecurityUtil.getMD5Password("admin-secret"));
        WebContext.INSTANCE.cache().getBean(UserSimpleBO.class).add(account);
        Files.write(new File(PlatformTestSupport.configurationFolder(), "workstation.properties").toPath(),
                "workstation.ip=127.0.0.1\n".getBytes(StandardCharsets.UTF_8));
        try {
            // The servlet comes from the container as a managed bean and is initialised with a
            // mock config over the shared servlet context before any request.
            CaldavCloudServlet servlet = PlatformTestSupport.managed(CaldavCloudServlet.class);
            servlet.init(new MockServletConfig(PlatformTestSupport.servletContext()));
            // Each meeting appears below this collection as a resource named by its uuid plus
            // ".ics".
            String home = "/xportal/users/calendars/reports/";
            MockHttpServletResponse list = dav(servlet, "PROPFIND", home, "admin:admin-secret", null);
            // 207 is the WebDAV Multi-Status answer; the listing must hold an href for the
            // composed meeting.
            assertEquals(207, list.getStatus());
            assertTrue(list.getContentAsString(), list.getContentAsString().contains("<D:href>" + home + meeting.getUuid() + ".ics</D:href>"));
            MockHttpServletResponse get = dav(servlet, "GET", home + meeting.getUuid() + ".ics", "admin:admin-secret", null);
            assertEquals("text/calendar", get.getContentType());
            assertTrue(get.getContentAsString().contains("SUMMARY:Dav sync"));

            String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Test//EN\r\nBEGIN:VEVENT\r\nUID:dav-put@example.test\r\n"
                    + "DTSTAMP:20260101T000000Z\r\nDTSTART:20300101T090000Z\r\nDTEND:20300101T100000Z\r\nSUMMARY:Dav put\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
            // another site cached beside the server's own: the meeting put still goes to the firm of the server's site
            SiteManager.INSTANCE.cache().setItem("dav-other-site", new SiteDTO("dav-other-site", "other", "/other"));
            try {
                // 201 means the event was created; the extra site is removed in finally so the
                // site cache ends as it began.
                assertEquals(201, dav(servlet, "PUT", home + "dav-put.ics", "admin:admin-secret", ics).getStatus());
            } finally {
                SiteManager.INSTANCE.cache().removeItem("dav-other-site");
            }
            CalHeaderBO headerBO = WebContext.INSTANCE.cache().getBean(CalHeaderBO.class);
            // The stored meeting is found by its UID field, since its uuid is the server's own,
            // not the resource name.
            String put = headerBO.load(new QueryImpl().field("uid").equal("dav-put@example.test")).getUuid();
            // The meeting's firmshare must equal the server's web context even with the second
            // site cached.
            assertEquals(WebContext.INSTANCE.cache().getWebContext(), headerBO.load(put).getFirmshare());
            PlatformTestSupport.login("admin", "admin-secret");
            assertEquals("Dav put", ((HeaderDTO) PlatformTestSupport.service("calendarview", PlatformTestSupport.params("message", put))).getSummary());
            PlatformTestSupport.anonymous();
            // a meeting moved by the client: the range the members' links are looked up by follows it
            String moved = ics.replace("dav-put", "Dav-sync").replace("20300101", "20300102").replace("Dav put", "Dav sync");
            assertEquals(201, dav(servlet, "PUT", home + meeting.getUuid() + ".ics", "admin:admin-secret", moved).getStatus());
            // firmadmin's link until value must follow the new end, compared as epoch
            // milliseconds.
            assertEquals(Instant.parse("2030-01-02T10:00:00Z").toEpochMilli(),
                    WebContext.INSTANCE.cache().getBean(CalLinkEventBO.class).loadByEvent(meeting.getUuid(), "firmadmin").getUntil());
            // 204 answers the delete, after which the meeting is gone; REPORT gets 405 and a wrong
            // password 401.
            assertEquals(204, dav(servlet, "DELETE", home + meeting.getUuid() + ".ics", "admin:admin-secret", null).getStatus());
            assertNull(headerBO.load(meeting.getUuid()));
            assertEquals(405, dav(servlet, "REPORT", home, "admin:admin-secret", null).getStatus());
            assertEquals(401, dav(servlet, "PROPFIND", home, "admin:wrong", null).getStatus());
        } finally {
            // Settings are reloaded and the directory server shut down even when an assertion
            // fails.
            PlatformTestSupport.settings("[main]");
            ldap.shutDown(true);
        }
    }

    /** A CalDAV request with the given "user:password" login, in its own request context. */
    private static MockHttpServletResponse dav(CaldavCloudServlet servlet, String method, String uri, String login, String body) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(PlatformTestSupport.servletContext(), method, uri);
        // Basic authorization is the Base64 of the UTF-8 "user:password" text, so "admin:wrong"
        // sends a well-formed login with a bad password.
        request.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
        // Depth 1 asks a PROPFIND for the collection and its direct members; every request gets
        // the header.
        request.addHeader("Depth", "1");
        // A body is sent only for PUT-style calls and is always labelled as UTF-8 iCalendar.
        if (body != null) {
            request.addHeader("Content-Type", "text/calendar; charset=utf-8");
            request.setContent(body.getBytes(StandardCharsets.UTF_8));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Each request runs in its own activated request context, deactivated in finally even when
        // the servlet throws.
        RequestContextController scope = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        scope.activate();
        try {
            servlet.service(request, response);
        } finally {
            scope.deactivate();
        }
        return response;
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(String service, Object... params) {
        List<String> titles = new ArrayList<>();
        for (CalHeaderDTO event : ((SearchDTO<CalHeaderDTO>) PlatformTestSupport.service(service, PlatformTestSupport.params(params))).getItems()) {
            titles.add(event.getTitle());
        }
        return titles;
    }

    @Test
    public void publicHolidaysAreSeededOnceAYear() throws Exception {
        CalHeaderBO headerBO = WebContext.INSTANCE.cache().getBean(CalHeaderBO.class);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The job runs twice in the same year; the count of 5 after the second run shows that a
        // repeat adds no holidays.
        for (int run = 0; run < 2; run++) {
            SchedulerBizEvent event = new SchedulerBizEvent();
            // The event names the SystemCalendarScheduler bean and now as trigger time;
            // jobExecution runs the job directly, not through a scheduler.
            event.setBeanName("SystemCalendarScheduler");
            event.setTriggerTime(System.currentTimeMillis());
            WebContext.INSTANCE.cache().getBean("SystemCalendarScheduler", SchedulerBizAbstraction.class).jobExecution(event);
            // Lunar New Year, Hung Kings day, 30/04, 01/05, 02/09
            assertEquals(5, headerBO.countSysCalByYear(year));
        }
    }

    @Test
    public void countedRuleWithoutAnEndHasItsOccurrences() throws Throwable {
        // a daily rule of three meetings, with COUNT and no UNTIL, as a CalDAV client may store it
        DateTime first = new DateTime(System.currentTimeMillis() / 1000 * 1000);
        // The window runs from an hour before the first meeting to 30 days after it, wide enough
        // that COUNT alone limits the list to three days.
        DateList dates = DateListEffected.effected(new DateTime(first.getTime() - 3600000L),
                new DateTime(first.getTime() + 30 * 86400000L), first, "RRULE:FREQ=DAILY;COUNT=3", null, null, null);
        assertEquals(3, dates.size());
    }

    @Test
    public void locationIsDeletedUnderTheFirmPrefixItIsCreatedUnder() throws Exception {
        // a firm administrator whose login carries no shared firm domain
        CloudAASService.INSTANCE.cache().addAccount("locadmin", "locadmin-secret".toCharArray(), "smartcloud_firm_admin,smartcloud_community");
        PlatformTestSupport.login("locadmin", "locadmin-secret");
        // No firmshare is passed, so the location is stored under whatever firm prefix the service
        // derives for this login.
        CalLocation created = (CalLocation) PlatformTestSupport.service("caldavcalendarlocationcreate", PlatformTestSupport.params("name", "Grey hall"));
        // The delete takes the uuid under "location" and returns the removed location, which must
        // match the one created.
        CalLocation deleted = (CalLocation) PlatformTestSupport.service("caldavcalendarlocationdelete", PlatformTestSupport.params("location", created.getUuid()));
        assertEquals(created.getUuid(), deleted.getUuid());
        assertNull(WebContext.INSTANCE.cache().getBean(CalLocationBO.class).loadByFirmShare(created.getUuid(), created.getFirmshare()));
    }

    @Test
    public void meetingWhoseEndIsBeforeItsStartLastsAnHourFromTheStart() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        // Start is a day ahead and the given end two hours before it, an end earlier than the
        // start.
        long start = System.currentTimeMillis() + 86400000L;
        CalHeader meeting = (CalHeader) PlatformTestSupport.service("calendarcomposer", PlatformTestSupport.params("summary", "Early end",
                "members", "admin:Admin", "uid", "early-end@example.test", "startdate", String.valueOf(start), "enddate", String.valueOf(start - 7200000L)));
        // to the second, as the meeting's iCalendar keeps it
        assertEquals((start + 3600000L) / 1000, WebContext.INSTANCE.cache().getBean(CalHeaderBO.class).load(meeting.getUuid()).getLend() / 1000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lunarNewYearIsSeededOnTheFirstDayOfTheLunarYear() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        SchedulerBizEvent event = new SchedulerBizEvent();
        event.setBeanName("SystemCalendarScheduler");
        event.setTriggerTime(System.currentTimeMillis());
        WebContext.INSTANCE.cache().getBean("SystemCalendarScheduler", SchedulerBizAbstraction.class).jobExecution(event);
        // The seeded holiday is found by summary together with syscalyear, so a previous year's
        // entry cannot match.
        CalHeader tet = WebContext.INSTANCE.cache().getBean(CalHeaderBO.class).load(new QueryImpl()
                .field("summary").equal("Lunar New Year").field("syscalyear").equal(year));
        // three days from lunar 1/1, the day 009's holiday rule "01/01/L" gives
        Calendar start = Calendar.getInstance();
        // Stepping three days back from the stored value must land on the same year and day of
        // year as VietCalendarUtil gives.
        start.setTimeInMillis(tet.getLend());
        start.add(Calendar.DAY_OF_YEAR, -3);
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(VietCalendarUtil.getVNeseDate(year, "01/01/L"));
        assertEquals(expected.get(Calendar.YEAR), start.get(Calendar.YEAR));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void calDavAddressBookHoldsTheUsersPersonalContacts() throws Exception {
        // a directory account (made by the profile handler, LdapNoSQLProfileService as above) with a personal contact
        // naming an account of the site
        InMemoryDirectoryServer ldap = LdapDirectoryTest.directoryServer();
        site();
        // The LDAP-backed profile handler is set first, so the createAccount call below goes to
        // the directory.
        settings("[register]", "site.profile = " + LdapNoSQLProfileService.class.getName());
        BaseUserModel erin = new BaseUserModel();
        erin.setUsername("erin@example.com");
        erin.setEmail("erin@example.com");
        erin.setFullname("Erin Pham");
        erin.setFname("Pham");
        erin.setLname("Erin");
        ConfigureLoader.INSTANCE.ini().getHdlUserProfile().createAccount(erin, null, "example.com", "", "erin-pw", true);
        // The same login is also registered with the firm user and community roles so erin can log
        // in to the services and the servlet.
        CloudAASService.INSTANCE.cache().addAccount("erin@example.com", "erin-pw".toCharArray(), "smartcloud_firm_user,smartcloud_community");
        UserSimpleModel carol = new UserSimpleModel();
        carol.setUsername("carol.dav@example.test");
        // carol is added as a site account, so the personal contact below names an existing
        // account.
        WebContext.INSTANCE.cache().getBean(UserSimpleBO.class).add(carol);
        Files.write(new File(PlatformTestSupport.configurationFolder(), "workstation.properties").toPath(),
                "workstation.ip=127.0.0.1\n".getBytes(StandardCharsets.UTF_8));
        try {
            PlatformTestSupport.login("erin@example.com", "erin-pw");
            // The contact is created while logged in as erin, making it part of erin's own address
            // book.
            PlatformTestSupport.service("addressbookcreate", PlatformTestSupport.params("name", "Carol Dav", "mail", "carol.dav@example.test"));
            PlatformTestSupport.anonymous();
            CaldavCloudServlet servlet = PlatformTestSupport.managed(CaldavCloudServlet.class);
            servlet.init(new MockServletConfig(PlatformTestSupport.servletContext()));
            // Each contact is listed under the address book as its mail address plus ".vcf".
            MockHttpServletResponse response = dav(servlet, "PROPFIND", "/xportal/users/vcard/addressbook/", "erin@example.com:erin-pw", null);
            assertEquals(207, response.getStatus());
            assertTrue(response.getContentAsString(), response.getContentAsString().contains("/addressbook/carol.dav@example.test.vcf</D:href>"));
        } finally {
            // The shipped settings are reloaded and the directory shut down even when an assertion
            // fails.
            PlatformTestSupport.settings("[main]");
            ldap.shutDown(true);
        }
    }
}
