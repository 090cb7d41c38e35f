/*
 * Drives the calendar-builder data services on the started platform, much as their pages do.
 * Schedule entries are created through an upload action, then loaded, listed, reviewed, shown on
 * the public mainboard and exported as DOCX, whose text is read back with POI. The helpers build
 * an AbstractBaseAction or FileUploadAction with siteDTO set to SITE, look the service up by name
 * in DataServiceManager and run execution on its bean. download also activates a CDI request
 * context and a Struts ActionContext with a mock response, and returns the bytes written. The
 * accounts "admin" and "reviewer" take turns; entries persist across tests, so list checks test
 * for membership, not exact counts.
 */
package com.inet.xportal.calbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.calbuilder.bo.CalElementBO;
import com.inet.xportal.calbuilder.data.SpecialDTO;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import com.opensymphony.xwork2.ActionContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.control.RequestContextController;
import javax.servlet.http.HttpServletRequest;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.struts2.ServletActionContext;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** 009 jobs: schedule entries, look-ups, review, public mainboard, DOCX export, report templates. */
public class CalBuilderServicesTest {

    @BeforeClass
    public static void accounts() throws Exception {
        PlatformTestSupport.platform();
        // The reviewer account holds the reviewer, viewer and sub_admin calendar roles that the
        // review, export and template services need.
        CloudAASService.INSTANCE.cache().addAccount("reviewer", "reviewer-secret".toCharArray(),
                "smartcloud_community,smartcloud_calendar_reviewer,smartcloud_calendar_viewer,smartcloud_sub_admin");
        // Called here so the organisation is set up before the first test runs.
        site();
    }

    /** The site of the requests, as their page gives it (the site id stored templates are filed under). */
    static final SiteDTO SITE = new SiteDTO("site-calbuilder", "smartcloud", "/xportal", "site");

    /** The platform's own site (organisation), as the start stores it and its administrator sets it up. */
    static SiteDataModel site() {
        return AccountAdministrationTest.site();
    }

    @After
    public void logout() {
        // Resets to anonymous after each test so that no login leaks into the next one.
        PlatformTestSupport.anonymous();
    }

    /** Calls an upload service (its page action is FileUploadAction) as the page would. */
    static Object upload(String name, Map<String, Object> params) {
        return call(name, params, true);
    }

    /** A request to the platform's own organisation (the wrapped request's firm prefix is the web context). */
    static Object call(String name, Map<String, Object> params, boolean upload) {
        return execute(name, action(params, upload), params);
    }

    static AbstractBaseAction action(Map<String, Object> params, boolean upload) {
        // The plain action is built only to borrow its request scope and servlet request.
        AbstractBaseAction plain = PlatformTestSupport.action(params);
        WebRequestScope scope = plain.getWebScope();
        HttpServletRequest request = plain.getHttpServletRequest();
        // the site of the request is the one of its page, as a real request has
        return upload ? new FileUploadAction(scope, params, request, new MockHttpServletResponse()) { { siteDTO = SITE; } }
                : new AbstractBaseAction(scope, params, request, new MockHttpServletResponse()) { { siteDTO = SITE; } };
    }

    static Object execute(String name, AbstractBaseAction action, Map<String, Object> params) {
        // The DTO gives the bean class under which the service is registered; a name with no entry
        // would fail here.
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dto.getClazz());
        // The service gets a copy of params, so keys it adds or removes do not reach the caller's
        // map; exceptions from execution reach the caller, and tests expect them.
        return marker.execution(action, dto, new HashMap<String, Object>(params)).getData();
    }

    static CalElement create(String summary, String type) {
        // Defaults to mode "0", a draft.
        return create(summary, type, "0");
    }

    static CalElement create(String summary, String type, String mode) {
        // Times are minutes of the day: 800 is 13:20 and 900 is 15:00.
        return create(summary, type, mode, "800", "900");
    }

    static CalElement create(String summary, String type, String mode, String startTime, String toTime) {
        Calendar now = Calendar.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("summary", summary);
        params.put("type", type);
        params.put("location", "Room 7");
        // Year and day-of-year are today's, so the entry appears in today's lists and on the
        // current mainboard week.
        params.put("year", String.valueOf(now.get(Calendar.YEAR)));
        params.put("day", String.valueOf(now.get(Calendar.DAY_OF_YEAR)));
        params.put("startTime", startTime);
        params.put("toTime", toTime);
        params.put("mode", mode);
        // Creation goes through the upload action, as on the page.
        return (CalElement) upload("calbuilderelementcreate", params);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scheduleEntryIsCreatedLoadedListedAndDeleted() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        CalElement created = create("Board meeting", "NONSENSE");
        // an unknown type falls back to ORGANIZATION
        assertEquals("ORGANIZATION", created.getType());
        CalElementBO elementBO = WebContext.INSTANCE.cache().getBean(CalElementBO.class);
        // Read back through the BO to check what was stored, not only what the service returned.
        CalElement stored = elementBO.load(created.getUuid());
        assertEquals("Board meeting", stored.getSummary());

        Map<String, Object> params = new HashMap<>();
        params.put("element", created.getUuid());
        assertEquals("Room 7", ((CalElement) PlatformTestSupport.service("calbuilderelementload", params)).getLocation());

        Map<String, Object> day = new HashMap<>();
        day.put("year", String.valueOf(stored.getYear()));
        day.put("day", String.valueOf(stored.getDay()));
        SearchDTO<CalElement> list = (SearchDTO<CalElement>) PlatformTestSupport.service("calbuilderelementlist", day);
        // At least one, since entries from other tests may fall on the same day.
        assertTrue(list.getTotal() >= 1);

        assertEquals(created.getUuid(), ((CalElement) PlatformTestSupport.service("calbuilderelementdelete", params)).getUuid());
        // After the delete, load returns null for that uuid.
        assertNull(elementBO.load(created.getUuid()));
        // a missing element id is refused
        try {
            PlatformTestSupport.service("calbuilderelementdelete", new HashMap<String, Object>());
            fail("deleted without an element id");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void submittedEntryIsReviewedAndAcceptedEntryShowsOnThePublicMainboardUntilCancelled() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        // Mode 1 is requested, but the caller is admin, not a reviewer.
        CalElement created = create("Open day", "COMMUNITY", "1");
        CalElementBO elementBO = WebContext.INSTANCE.cache().getBean(CalElementBO.class);
        // only a reviewer may accept (mode 1): a user's entry starts as a draft and is submitted (mode 2)
        assertEquals(0, elementBO.load(created.getUuid()).getMode());
        Map<String, Object> params = new HashMap<>();
        params.put("element", created.getUuid());
        params.put("mode", "2");
        // Submitting is an update with mode "2", sent through the upload action.
        upload("calbuilderelementupdate", params);
        assertEquals(2, elementBO.load(created.getUuid()).getMode());
        try {
            PlatformTestSupport.service("calbuilderreviewlist", new HashMap<String, Object>());
            fail("review list answered a user without calendar_reviewer");
        } catch (UnauthorizedException expected) {
        }

        PlatformTestSupport.login("reviewer", "reviewer-secret");
        Map<String, Object> day = new HashMap<>();
        day.put("year", String.valueOf(created.getYear()));
        day.put("day", String.valueOf(created.getDay()));
        SearchDTO<CalElement> review = (SearchDTO<CalElement>) PlatformTestSupport.service("calbuilderreviewlist", day);
        // The submitted entry (mode 2) is waiting in the reviewer's list for its day.
        assertTrue(uuids(review).contains(created.getUuid()));
        Map<String, Object> edit = new HashMap<>();
        edit.put("element", created.getUuid());
        edit.put("summary", "Open day (reviewed)");
        // A reviewer can change the summary of another user's submitted entry.
        upload("calbuilderreviewupdate", edit);
        assertEquals("Open day (reviewed)", elementBO.load(created.getUuid()).getSummary());

        // a reviewer's entry is accepted at once and the public mainboard of the organisation lists it
        CalElement accepted = create("Festival", "COMMUNITY", "1");
        assertEquals(1, elementBO.load(accepted.getUuid()).getMode());
        PlatformTestSupport.anonymous();
        // The public call has no login, so orgid names the organisation whose board is read.
        day.put("orgid", site().getOrganiId());
        SearchDTO<CalElement> board = (SearchDTO<CalElement>) PlatformTestSupport.service("calbuildermainboardpublished", day);
        assertTrue(uuids(board).contains(accepted.getUuid()));
        // The reviewed entry is still in mode 2, not accepted, so it stays off the public board.
        assertTrue(!uuids(board).contains(created.getUuid()));

        PlatformTestSupport.login("reviewer", "reviewer-secret");
        Map<String, Object> cancel = new HashMap<>();
        cancel.put("element", accepted.getUuid());
        PlatformTestSupport.service("calbuilderreviewcancel", cancel);
        // After the cancel, the mode is no longer 1, and the next call shows the entry has left
        // the public board.
        assertTrue(elementBO.load(accepted.getUuid()).getMode() != 1);
        PlatformTestSupport.anonymous();
        assertTrue(!uuids((SearchDTO<CalElement>) PlatformTestSupport.service("calbuildermainboardpublished", day))
                .contains(accepted.getUuid()));
    }

    private static java.util.List<String> uuids(SearchDTO<CalElement> search) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        // Guards against a null result or a null item list, giving an empty list.
        if (search != null && search.getItems() != null) {
            for (CalElement e : search.getItems()) {
                ids.add(e.getUuid());
            }
        }
        return ids;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lookupsFindLocationsAndTemplateTypes() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        create("Lookup meeting", "ORGANIZATION");
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", "Room");
        // "Room" matches the location "Room 7" that create gives every entry.
        assertTrue(((ListDTO<String>) PlatformTestSupport.service("calbuilderlocationsearch", params)).getElements().contains("Room 7"));
        // no keyword, no search
        assertTrue(((ListDTO<String>) PlatformTestSupport.service("calbuilderlocationsearch", new HashMap<String, Object>())).getElements().isEmpty());
        // Only the result type is checked here; the dates are tested separately.
        assertTrue(PlatformTestSupport.service("calbuilderspecialdays", new HashMap<String, Object>()) instanceof ListDTO);
        // report-template admin: the template types the DOCX export offers
        assertTrue(!((ListDTO<String>) PlatformTestSupport.service("calbuildertmptype", new HashMap<String, Object>())).getElements().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void specialDaysAreSeededFromTheHolidayRulesAndCarriedToTheNextYear() throws Exception {
        PlatformTestSupport.login("admin", "admin-secret");
        Map<String, Object> params = new HashMap<>();
        params.put("year", "2025");
        // For 2025 six days are returned; the three checked below have fixed expected dates.
        Map<String, Long> days = specialDays(params);
        assertEquals(6, days.size());
        assertEquals(date(2025, Calendar.JANUARY, 29), days.get("Lunar New Year"));
        assertEquals(date(2025, Calendar.APRIL, 7), days.get("Hung Kings Commemoration"));
        assertEquals(date(2025, Calendar.APRIL, 30), days.get("Reunification Day"));
        // a later year takes the organisation's stored days, their lunar dates worked out again
        params.put("year", "2026");
        // The lunar date moves from 29 January in 2025 to 17 February in 2026.
        assertEquals(date(2026, Calendar.FEBRUARY, 17), specialDays(params).get("Lunar New Year"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long> specialDays(Map<String, Object> params) {
        // Keyed by name, so two days with the same name would keep only the last one.
        Map<String, Long> days = new HashMap<>();
        for (Object day : ((ListDTO<Object>) PlatformTestSupport.service("calbuilderspecialdays", params)).getElements()) {
            days.put(((SpecialDTO) day).getName(), ((SpecialDTO) day).getDay());
        }
        return days;
    }

    private static Long date(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field, so the result is local midnight; Calendar months count from
        // 0, as in Calendar.JANUARY.
        cal.clear();
        cal.set(year, month, day);
        return cal.getTimeInMillis();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void weeklyReportAndInvitationAreExportedFromTheShippedDocxTemplates() throws Exception {
        PlatformTestSupport.login("reviewer", "reviewer-secret");
        // Listed first so the shipped templates are stored before the exports use them.
        Map<String, ReportTemplate> templates = templates();
        // Created by the reviewer, so it is accepted at once (mode 1) and is on the mainboard.
        CalElement accepted = create("Budget hearing", "ORGANIZATION", "1");

        Map<String, Object> params = new HashMap<>();
        params.put("orgid", site().getOrganiId());
        params.put("type", "DeptCalendarService");
        String weekly = text(download("calbuildermainboardexport", params));
        // Each entry is written as "summary (location)".
        assertTrue(weekly, weekly.contains("Budget hearing (Room 7)"));
        // the public mainboard exports the same week to anyone
        PlatformTestSupport.anonymous();
        assertTrue(text(download("calbuilderpublishedexport", params)).contains("Budget hearing (Room 7)"));
        PlatformTestSupport.login("reviewer", "reviewer-secret");
        // Without a report type the export refuses with WebOSBOException.
        params.remove("type");
        try {
            download("calbuildermainboardexport", params);
            fail("exported without a report type");
        } catch (WebOSBOException expected) {
        }

        // the invitation is exported in the user's sub-firm
        SubFirmProfile team = new SubFirmProfile();
        team.setOrganiId("organ-calteam");
        team.setPrefix("calteam");
        // A sub-firm with prefix "calteam" plus an account linking the reviewer to it, so the
        // request on the "/calteam" path resolves to that sub-firm.
        WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).add(team);
        AccountDataModel member = new AccountDataModel();
        member.setUsername("reviewer");
        member.setFirmContext("calteam");
        WebContext.INSTANCE.cache().getBean(AccountBO.class).add(member);
        // The template uuid comes from the listing, keyed by type.
        params.put("templateID", templates.get("InvitationCalendarService").getUuid());
        params.put("element", accepted.getUuid());
        String invitation = text(download("calbuilderinvitationexport", params, "/calteam/calbuilder/invitation/export"));
        assertTrue(invitation, invitation.contains("Invitation: Budget hearing"));
        assertTrue(invitation, invitation.contains("Location: Room 7"));
    }

    @Test
    public void invitationIsExportedInTheOrganisationTheRequestNames() throws Exception {
        PlatformTestSupport.login("reviewer", "reviewer-secret");
        Map<String, ReportTemplate> templates = templates();
        CalElement accepted = create("Board hearing", "ORGANIZATION", "1");
        Map<String, Object> params = new HashMap<>();
        params.put("orgid", site().getOrganiId());
        params.put("templateID", templates.get("InvitationCalendarService").getUuid());
        params.put("element", accepted.getUuid());
        // No path is given, so the default request of the organisation is used, and orgid names
        // it.
        String invitation = text(download("calbuilderinvitationexport", params));
        assertTrue(invitation, invitation.contains("Board hearing"));
    }

    @Test
    public void invitationPrintsTheMeetingTimesToTheMinute() throws Exception {
        PlatformTestSupport.login("reviewer", "reviewer-secret");
        Map<String, ReportTemplate> templates = templates();
        // 550 minutes is 09:10 and 705 is 11:45, as the expected text shows.
        CalElement meeting = create("Audit meeting", "ORGANIZATION", "1", "550", "705");
        Map<String, Object> params = new HashMap<>();
        params.put("orgid", site().getOrganiId());
        params.put("templateID", templates.get("InvitationCalendarService").getUuid());
        params.put("element", meeting.getUuid());
        // The expected text uses today's date, the day create uses.
        String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String invitation = text(download("calbuilderinvitationexport", params));
        assertTrue(invitation, invitation.contains("From " + day + " 09:10 to " + day + " 11:45"));
    }

    @Test
    public void communityExportListsOnlyCommunityEntries() throws Exception {
        PlatformTestSupport.login("reviewer", "reviewer-secret");
        create("Street fair", "COMMUNITY", "1");
        create("Staff briefing", "ORGANIZATION", "1");
        Map<String, Object> params = new HashMap<>();
        params.put("orgid", site().getOrganiId());
        params.put("type", "CommunityCalendarService");
        String community = text(download("calbuildermainboardexport", params));
        // The community export must include the community entry and leave out the organisation
        // entry.
        assertTrue(community, community.contains("Street fair (Room 7)") && !community.contains("Staff briefing"));
        // the public mainboard exports the community's week to anyone
        PlatformTestSupport.anonymous();
        community = text(download("calbuilderpublishedexport", params));
        assertTrue(community, community.contains("Street fair (Room 7)") && !community.contains("Staff briefing"));
    }

    @Test
    public void subAdminReplacesDownloadsAndDeletesAReportTemplate() throws Exception {
        PlatformTestSupport.login("reviewer", "reviewer-secret");
        ReportTemplate shipped = templates().get("InvitationCalendarService");
        // filed with the organisation its operator names (siteprofileupdate)
        assertEquals(site().getOrganiId(), shipped.getModule());
        Map<String, Object> params = new HashMap<>();
        params.put("orgid", site().getOrganiId());
        params.put("type", "InvitationCalendarService");
        // The shipped template holds the placeholder "$element.summary", not filled-in text.
        assertTrue(text(download("calbuildertmpdownload", params)).contains("Invitation: $element.summary"));

        File file = File.createTempFile("t009", ".docx");
        try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
            // A one-paragraph DOCX written with POI as the replacement template.
            doc.createParagraph().createRun().setText("Our invitation to $element.summary");
            doc.write(out);
        }
        // The name keeps the replacement under the shipped template's name.
        params.put("name", shipped.getName());
        // The cast holds because upload is true, which makes action return a FileUploadAction.
        FileUploadAction upload = (FileUploadAction) action(params, true);
        // the update names the template after the uploaded file (ReportAbstractionDataservice.updateReport)
        upload.builderFileAsUpload(file, "file", shipped.getName());
        execute("calbuildertmpupdate", upload, params);
        // The download now returns the replacement's text.
        assertTrue(text(download("calbuildertmpdownload", params)).contains("Our invitation to"));

        // The delete names the template by its uuid.
        params.put("template", shipped.getUuid());
        call("calbuildertmpdelete", params, false);
        try {
            download("calbuildertmpdownload", params);
            fail("a deleted template was downloaded");
        } catch (WebOSBOException expected) {
        }
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            // admin does not hold sub_admin, so the delete is refused before it runs.
            call("calbuildertmpdelete", params, false);
            fail("deleted without sub_admin");
        } catch (UnauthorizedException expected) {
        }
    }

    /** The report templates of the organisation by type; the first listing stores the shipped ones. */
    @SuppressWarnings("unchecked")
    private static Map<String, ReportTemplate> templates() {
        Map<String, Object> params = new HashMap<>();
        params.put("orgid", site().getOrganiId());
        Map<String, ReportTemplate> templates = new HashMap<>();
        for (ReportTemplate template : ((SearchDTO<ReportTemplate>) call("calbuildertmplist", params, false)).getItems()) {
            // Keyed by type, so if several templates share a type, the last one listed wins.
            templates.put(template.getType(), template);
        }
        return templates;
    }

    /** Runs a download service in a request of the organisation, as the page would, and gives what it wrote. */
    static byte[] download(String name, Map<String, Object> params) {
        // The default path is the organisation's service URL.
        return download(name, params, "/smartcloud/service.iws");
    }

    /** Runs a download service in a request for the path, wrapped over the request's scope. */
    static byte[] download(String name, Map<String, Object> params, String path) {
        // The request context comes from the host's CDI container and is activated so
        // request-scoped beans, such as WebRequestScope, can be resolved; the finally block
        // deactivates it.
        RequestContextController request = PlatformTestSupport.host().createInstance().select(RequestContextController.class).get();
        request.activate();
        try {
            // ServletActionContext stores the response in the current ActionContext, so a fresh
            // context must be set before setResponse.
            ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
            MockHttpServletResponse response = new MockHttpServletResponse();
            ServletActionContext.setResponse(response);
            // Fills the request scope with the path and params, which the services read as the
            // request's organisation and parameters.
            PlatformTestSupport.request(WebContext.INSTANCE.cache().getBean(WebRequestScope.class), path, params);
            execute(name, new FileDownloadAction() { { siteDTO = SITE; } }, params);
            // The bytes the service wrote to the mock response, which is the DOCX.
            return response.getContentAsByteArray();
        } finally {
            request.deactivate();
            // Cleared so the next call does not reuse this context or its response.
            ActionContext.setContext(null);
        }
    }

    private static String text(byte[] docx) throws Exception {
        // Extracts the document's text, which the tests search for expected phrases.
        try (XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(docx)))) {
            return extractor.getText();
        }
    }
}
