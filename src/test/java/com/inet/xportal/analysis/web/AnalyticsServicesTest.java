package com.inet.xportal.analysis.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.analysis.web.bo.BrowserStatiticsBO;
import com.inet.xportal.analysis.web.bo.FirmRequestCountBO;
import com.inet.xportal.analysis.web.bo.PageAdhocBO;
import com.inet.xportal.analysis.web.bo.RequestAnalysisBO;
import com.inet.xportal.analysis.web.bo.RequestTrackLogBO;
import com.inet.xportal.analysis.web.bo.UserLoginRequestBO;
import com.inet.xportal.analysis.web.data.AnalyticsMessage;
import com.inet.xportal.analysis.web.model.BrowserStatiticsModel;
import com.inet.xportal.analysis.web.model.PageAdhoc;
import com.inet.xportal.analysis.web.model.UserLoginRequest;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.scheduler.SchedulerBizAbstraction;
import com.inet.xportal.web.scheduler.SchedulerBizEvent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** 007 jobs: capture analytics, statistics queries, ad-hoc trackers, counters and login reports, retention cleanup. */
public class AnalyticsServicesTest {

    @BeforeClass
    public static void accounts() {
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("analyst", "analyst-secret".toCharArray(),
                "smartcloud_analysis_admin,smartcloud_community");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    private static <T> T bean(Class<T> type) {
        return WebContext.INSTANCE.cache().getBean(type);
    }

    private static RequestAnalysisMessage request(String organ, String session, String user) {
        RequestAnalysisMessage msg = new RequestAnalysisMessage();
        msg.setOrganId(organ);
        msg.setFirmContext(organ);
        msg.setSessionID(session);
        msg.setHostAddress("host-1");
        msg.setUri("/" + organ + "/crm/list.cpx");
        msg.setBrowser("Browser-" + organ);
        msg.setVersion("99");
        msg.setPlatform("Linux");
        msg.setUserLogin(user);
        msg.setLoginUser(user);
        msg.setLoginPage(user != null);
        msg.setRequestTime(System.currentTimeMillis());
        msg.setRequesTime(System.currentTimeMillis());
        return msg;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestEventIsLoggedCountedAndSplitIntoStatistics() throws Exception {
        PushEventBO provider = bean(PushEventBO.class);
        provider.message(request("cap-organ", "s1", null));
        provider.message(request("cap-organ", "s1", null));
        provider.message(request("cap-organ", "s2", null));

        // two requests of one session and one of another: 3 requests, 2 sessions
        int[] counter = bean(FirmRequestCountBO.class).count("cap-organ");
        assertEquals(3, counter[0]);
        assertEquals(2, counter[1]);
        assertEquals(2, bean(RequestTrackLogBO.class).query((com.inet.xportal.xdb.query.impl.QueryImpl)
                new com.inet.xportal.xdb.query.impl.QueryImpl().field("sessionId").equal("s1")).getTotal());
        assertEquals(3, bean(BrowserStatiticsBO.class).query((com.inet.xportal.xdb.query.impl.QueryImpl)
                new com.inet.xportal.xdb.query.impl.QueryImpl().field("browser").equal("Browser-cap-organ")).getTotal());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void browserStatisticsOfTheFirmAreSummed() throws Exception {
        String firm = WebContext.INSTANCE.cache().getWebContext();
        for (String browser : new String[] { "Opera", "Opera", "Safari" }) {
            AnalyticsMessage msg = new AnalyticsMessage();
            msg.setRequest(request(firm, "st-" + browser, null));
            msg.setBrowser(browser);
            msg.setPlatform("Linux");
            bean(RequestAnalysisBO.class).analytics(msg);
        }
        PlatformTestSupport.login("analyst", "analyst-secret");
        SearchDTO<BrowserStatiticsModel> stats = (SearchDTO<BrowserStatiticsModel>) PlatformTestSupport
                .service("analysiswebbrowserstats", new HashMap<String, Object>());
        Map<String, Long> counts = new HashMap<>();
        for (BrowserStatiticsModel m : stats.getItems()) {
            counts.put(m.getBrowser(), m.getCount());
        }
        assertEquals(Long.valueOf(2), counts.get("Opera"));
        assertEquals(Long.valueOf(1), counts.get("Safari"));

        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("analysiswebbrowserstats", new HashMap<String, Object>());
            fail("statistics answered a user without analysis_admin");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adhocTrackerIsCreatedListedUpdatedAndDeleted() throws Exception {
        PlatformTestSupport.login("analyst", "analyst-secret");
        Map<String, Object> params = new HashMap<>();
        params.put("webContext", "adhoc-organ");
        params.put("code", "summer");
        params.put("page", "/shop/index.cpx");
        params.put("_campaign", " july ");
        params.put("_empty", "");
        PageAdhoc created = (PageAdhoc) PlatformTestSupport.service("analysisadhocpagecreate", params);
        PageAdhocBO adhocBO = bean(PageAdhocBO.class);
        PageAdhoc stored = adhocBO.load("adhoc-organ", "summer");
        assertEquals(created.getUuid(), stored.getUuid());
        assertEquals("[campaign=july]", stored.getAttributes().toString());
        // the same firm and code is not added twice
        assertEquals(created.getUuid(), ((PageAdhoc) PlatformTestSupport.service("analysisadhocpagecreate", params)).getUuid());

        Map<String, Object> list = new HashMap<>();
        list.put("code", "summer");
        assertEquals(1, ((SearchDTO<PageAdhoc>) PlatformTestSupport.service("analysisadhocpagelist", list)).getTotal());

        Map<String, Object> update = new HashMap<>();
        update.put("page", created.getUuid());
        update.put("code", "autumn");
        update.put("_campaign", "sept");
        PlatformTestSupport.service("analysisadhocpageupdate", update);
        stored = adhocBO.load("adhoc-organ", "autumn");
        assertEquals("[campaign=sept]", stored.getAttributes().toString());

        Map<String, Object> delete = new HashMap<>();
        delete.put("page", created.getUuid());
        assertEquals("autumn", ((PageAdhoc) PlatformTestSupport.service("analysisadhocpagedelete", delete)).getCode());
        assertNull(adhocBO.load("adhoc-organ", "autumn"));
        // an unknown page gives an empty tracker
        assertNull(((PageAdhoc) PlatformTestSupport.service("analysisadhocpagedelete", delete)).getUuid());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginRequestsAndCounterAreReported() throws Exception {
        PushEventBO provider = bean(PushEventBO.class);
        RequestAnalysisMessage login = request("login-organ", "l1", "admin");
        login.setApplication(WebContext.INSTANCE.cache().getApplication());
        provider.message(login);

        PlatformTestSupport.login("admin", "admin-secret");
        SearchDTO<UserLoginRequest> logins = (SearchDTO<UserLoginRequest>) PlatformTestSupport.service("analysisloginrequest",
                new HashMap<String, Object>());
        // newest first: the login just captured
        assertEquals("login-organ", logins.getItems().get(0).getWebContext());

        // the counter needs no login: request, session and sscount of the site's organisation
        PlatformTestSupport.anonymous();
        PairValueGroup[] counter = (PairValueGroup[]) PlatformTestSupport.service("reqcounter", new HashMap<String, Object>());
        assertEquals("request", counter[0].getName());
        assertEquals("session", counter[1].getName());
        // the site has no organisation of its own here, so the counters of all organisations are summed
        assertTrue(Integer.parseInt(counter[0].getValue()) >= 1);
        assertTrue(Integer.parseInt(counter[2].getValue()) >= 1);
    }

    @Test
    public void cleanerDropsLoginsOlderThanAYear() throws Exception {
        UserLoginRequestBO loginBO = bean(UserLoginRequestBO.class);
        Calendar old = Calendar.getInstance();
        old.add(Calendar.MONTH, -13);
        for (long time : new long[] { old.getTimeInMillis(), System.currentTimeMillis() }) {
            UserLoginRequest login = new UserLoginRequest();
            login.setUsername("cleaner-user");
            login.setWebContext("clean-organ");
            login.setRequestTime(time);
            loginBO.add(login);
        }
        SchedulerBizEvent event = new SchedulerBizEvent();
        event.setBeanName("AnalyticsCleanerScheduler");
        event.setTriggerTime(System.currentTimeMillis());
        WebContext.INSTANCE.cache().getBean("AnalyticsCleanerScheduler", SchedulerBizAbstraction.class).jobExecution(event);
        assertEquals(1, loginBO.loginReport("cleaner-user", 0, 0).getTotal());
    }
}
