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
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.model.FirmInformation;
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
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.scheduler.SchedulerBizAbstraction;
import com.inet.xportal.web.scheduler.SchedulerBizEvent;
import com.inet.xportal.web.security.impl.SimpleAttributeService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.control.RequestContextController;
import javax.mail.internet.MimeMessage;

import com.opensymphony.xwork2.ActionContext;
import org.apache.commons.io.IOUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.apache.struts2.ServletActionContext;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.StreamUtils;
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
        ActionContext.setContext(null);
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

    @Test
    public void locationIsDeletedInTheSharedFirmDomainOfTheUser() throws Exception {
        // a cloud site: its logins carry the site's shared firm domain (NoSQLAccountService over the site's accounts)
        settings("[register]", "site.profile = " + DefaultUserProfileImpl.class.getName());
        caas("service.attribute = " + NoSQLAccountService.class.getName());
        try {
            site();
            UserSimpleModel account = new UserSimpleModel();
            account.setUsername("firmadmin");
            WebContext.INSTANCE.cache().getBean(UserSimpleBO.class).add(account);
            PlatformTestSupport.login("firmadmin", "firmadmin-secret");

            Map<String, Object> params = new HashMap<>();
            params.put("name", "Red hall");
            params.put("firmshare", "calshare");
            CalLocation created = (CalLocation) PlatformTestSupport.service("caldavcalendarlocationcreate", params);
            Map<String, Object> delete = new HashMap<>();
            delete.put("location", created.getUuid());
            assertEquals(created.getUuid(), ((CalLocation) PlatformTestSupport.service("caldavcalendarlocationdelete", delete)).getUuid());
            assertNull(WebContext.INSTANCE.cache().getBean(CalLocationBO.class).loadByFirmShare(created.getUuid(), "calshare"));
        } finally {
            caas("service.attribute = " + SimpleAttributeService.class.getName());
            PlatformTestSupport.settings("[main]");
        }
    }

    /** Reloads the shipped settings with a line added to a section. */
    static void settings(String section, String line) {
        PlatformTestSupport.settings(section, line);
    }

    /** The site of the web context, with its organisation record at the management. */
    static SiteDataModel site() {
        SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        if (siteBO.loadByContext() == null) {
            SiteDataModel site = new SiteDataModel();
            site.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
            site.setPrefix(WebContext.INSTANCE.cache().getWebContext());
            site.setShareDomain("calshare");
            site.setOrganiId("organ-cal");
            siteBO.add(site);
            FirmInformation firm = new FirmInformation();
            firm.setOrganId("organ-cal");
            firm.setUriPrefix(site.getPrefix());
            WebContext.INSTANCE.cache().getBean(FirmInformationBO.class).add(firm);
        }
        return siteBO.loadByContext();
    }

    private static void caas(String line) {
        Ini ini = new Ini();
        ini.load("[caas]\n" + line + "\n");
        CloudAASService.INSTANCE.buildAccount(ini.getSection("caas"), null);
    }

    @Test
    public void meetingLetterIsMailedToAttendeesWithoutAnAccount() throws Exception {
        site();
        // the letter templates are the management's (FirmServiceContext)
        settings("[main]", "cloud.status = " + FirmServiceContext.class.getName());
        // without the server's mail session the letter goes out through JavaMail's default one
        GreenMail smtp = PlatformTestSupport.smtp();
        try {
            PlatformTestSupport.login("admin", "admin-secret");
            compose("Design review", "carol@example.test:Carol,admin:Admin");
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage letter = smtp.getReceivedMessages()[0];
            assertEquals("Meeting invitation", letter.getSubject());
            assertEquals("carol@example.test", letter.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(letter), GreenMailUtil.getBody(letter).contains("Design review"));
        } finally {
            smtp.stop();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
            PlatformTestSupport.settings("[main]");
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
            ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
            ServletActionContext.setResponse(new MockHttpServletResponse());
            WebContext.INSTANCE.cache().getBean(WebRequestScope.class).setHttpRequest(PlatformTestSupport.action(params).getHttpServletRequest());
            DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem("calendarcontent");
            ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("calendarcontent", dto.getClazz())).execution(download, dto, params);
        } finally {
            request.deactivate();
        }
        assertEquals("text/calendar", download.getContentType());
        String ics = IOUtils.toString(download.getInputStream(), StandardCharsets.UTF_8);
        assertTrue(ics, ics.startsWith("BEGIN:VCALENDAR") && ics.contains("SUMMARY:Quarterly plan"));
        // without the meeting's id nothing is read
        try {
            PlatformTestSupport.service("calendarcontent", new HashMap<String, Object>());
            fail("read without a message id");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void publicHolidaysAreSeededOnceAYear() throws Exception {
        CalHeaderBO headerBO = WebContext.INSTANCE.cache().getBean(CalHeaderBO.class);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int run = 0; run < 2; run++) {
            SchedulerBizEvent event = new SchedulerBizEvent();
            event.setBeanName("SystemCalendarScheduler");
            event.setTriggerTime(System.currentTimeMillis());
            WebContext.INSTANCE.cache().getBean("SystemCalendarScheduler", SchedulerBizAbstraction.class).jobExecution(event);
            // Lunar New Year, Hung Kings day, 30/04, 01/05, 02/09
            assertEquals(5, headerBO.countSysCalByYear(year));
        }
    }
}
