package com.inet.xportal.calbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.calbuilder.bo.CalElementBO;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** 009 jobs: schedule entries, look-ups, review, public mainboard, DOCX export, report templates. */
public class CalBuilderServicesTest {

    @BeforeClass
    public static void accounts() throws Exception {
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("reviewer", "reviewer-secret".toCharArray(),
                "smartcloud_community,smartcloud_calendar_reviewer,smartcloud_calendar_viewer,smartcloud_sub_admin");
        site();
    }

    /** The platform's own site (organisation), which the site deploy of a real start has stored. */
    static SiteDataModel site() {
        SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        SiteDataModel site = siteBO.loadByContext();
        if (site == null) {
            site = new SiteDataModel();
            site.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
            site.setPrefix(WebContext.INSTANCE.cache().getWebContext());
            site.setName("Test organisation");
            site.setOrganiId("organ-test");
            siteBO.add(site);
            site = siteBO.loadByContext();
        }
        return site;
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    /** Calls an upload service (its page action is FileUploadAction) as the page would. */
    static Object upload(String name, Map<String, Object> params) {
        return call(name, params, true);
    }

    /** A request to the platform's own organisation (firm prefix = web context). */
    static Object call(String name, Map<String, Object> params, boolean upload) {
        AbstractBaseAction plain = PlatformTestSupport.action(params);
        MockHttpServletRequest request = (MockHttpServletRequest) plain.getHttpServletRequest();
        WebRequestScope scope = new WebRequestScope();
        scope.setHttpRequest(request);
        scope.setSitePrefix(WebContext.INSTANCE.cache().getSitePrefix());
        scope.setFirmPrefix(upload ? WebContext.INSTANCE.cache().getSitePrefix() : WebContext.INSTANCE.cache().getWebContext());
        AbstractBaseAction action = upload ? new FileUploadAction(scope, params, request, new MockHttpServletResponse())
                : new AbstractBaseAction(scope, params, request, new MockHttpServletResponse());
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem(name);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dto.getClazz());
        return marker.execution(action, dto, new HashMap<String, Object>(params)).getData();
    }

    static CalElement create(String summary, String type) {
        return create(summary, type, "0");
    }

    static CalElement create(String summary, String type, String mode) {
        Calendar now = Calendar.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("summary", summary);
        params.put("type", type);
        params.put("location", "Room 7");
        params.put("year", String.valueOf(now.get(Calendar.YEAR)));
        params.put("day", String.valueOf(now.get(Calendar.DAY_OF_YEAR)));
        params.put("startTime", "800");
        params.put("toTime", "900");
        params.put("mode", mode);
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
        CalElement stored = elementBO.load(created.getUuid());
        assertEquals("Board meeting", stored.getSummary());

        Map<String, Object> params = new HashMap<>();
        params.put("element", created.getUuid());
        assertEquals("Room 7", ((CalElement) PlatformTestSupport.service("calbuilderelementload", params)).getLocation());

        Map<String, Object> day = new HashMap<>();
        day.put("year", String.valueOf(stored.getYear()));
        day.put("day", String.valueOf(stored.getDay()));
        SearchDTO<CalElement> list = (SearchDTO<CalElement>) PlatformTestSupport.service("calbuilderelementlist", day);
        assertTrue(list.getTotal() >= 1);

        assertEquals(created.getUuid(), ((CalElement) PlatformTestSupport.service("calbuilderelementdelete", params)).getUuid());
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
        CalElement created = create("Open day", "COMMUNITY", "1");
        CalElementBO elementBO = WebContext.INSTANCE.cache().getBean(CalElementBO.class);
        // only a reviewer may accept (mode 1): a user's entry starts as a draft and is submitted (mode 2)
        assertEquals(0, elementBO.load(created.getUuid()).getMode());
        Map<String, Object> params = new HashMap<>();
        params.put("element", created.getUuid());
        params.put("mode", "2");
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
        assertTrue(uuids(review).contains(created.getUuid()));
        Map<String, Object> edit = new HashMap<>();
        edit.put("element", created.getUuid());
        edit.put("summary", "Open day (reviewed)");
        upload("calbuilderreviewupdate", edit);
        assertEquals("Open day (reviewed)", elementBO.load(created.getUuid()).getSummary());

        // a reviewer's entry is accepted at once and the public mainboard of the organisation lists it
        CalElement accepted = create("Festival", "COMMUNITY", "1");
        assertEquals(1, elementBO.load(accepted.getUuid()).getMode());
        PlatformTestSupport.anonymous();
        day.put("orgid", site().getOrganiId());
        SearchDTO<CalElement> board = (SearchDTO<CalElement>) PlatformTestSupport.service("calbuildermainboardpublished", day);
        assertTrue(uuids(board).contains(accepted.getUuid()));
        assertTrue(!uuids(board).contains(created.getUuid()));

        PlatformTestSupport.login("reviewer", "reviewer-secret");
        Map<String, Object> cancel = new HashMap<>();
        cancel.put("element", accepted.getUuid());
        PlatformTestSupport.service("calbuilderreviewcancel", cancel);
        assertTrue(elementBO.load(accepted.getUuid()).getMode() != 1);
        PlatformTestSupport.anonymous();
        assertTrue(!uuids((SearchDTO<CalElement>) PlatformTestSupport.service("calbuildermainboardpublished", day))
                .contains(accepted.getUuid()));
    }

    private static java.util.List<String> uuids(SearchDTO<CalElement> search) {
        java.util.List<String> ids = new java.util.ArrayList<>();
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
        assertTrue(((ListDTO<String>) PlatformTestSupport.service("calbuilderlocationsearch", params)).getElements().contains("Room 7"));
        // no keyword, no search
        assertTrue(((ListDTO<String>) PlatformTestSupport.service("calbuilderlocationsearch", new HashMap<String, Object>())).getElements().isEmpty());
        assertTrue(PlatformTestSupport.service("calbuilderspecialdays", new HashMap<String, Object>()) instanceof ListDTO);
        // report-template admin: the template types the DOCX export offers
        assertTrue(!((ListDTO<String>) PlatformTestSupport.service("calbuildertmptype", new HashMap<String, Object>())).getElements().isEmpty());
    }
}
