/*
 * Runs the web analytics pipeline from end to end against a booted platform and an embedded Kafka
 * broker. Class setup starts ZooKeeper and a single broker and writes the broker address into
 * cloud-thesis.properties before the platform starts. It then adds a [datalake] section and an
 * analyst account. Each test pushes RequestAnalysisMessage objects through PushEventBO, then
 * checks the stores, the statistics and ad-hoc services, the Kafka topic, or the cleaner
 * scheduler. The stores and the static broker address are shared by all tests, so tests use organ
 * names of their own or compare counts before and after a push. After each test the subject is
 * reset to anonymous so that no login carries over.
 */
package com.inet.xportal.analysis.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.analysis.web.bo.BrowserStatiticsBO;
import com.inet.xportal.analysis.web.bo.DeviceStatiticsBO;
import com.inet.xportal.analysis.web.bo.FirmRequestCountBO;
import com.inet.xportal.analysis.web.bo.PageAdhocBO;
import com.inet.xportal.analysis.web.bo.PageStatiticsBO;
import com.inet.xportal.analysis.web.bo.RequestTrackLogBO;
import com.inet.xportal.analysis.web.bo.TrackerUserProfileBO;
import com.inet.xportal.analysis.web.bo.UserLoginRequestBO;
import com.inet.xportal.analysis.web.bo.UserStatiticsRequestBO;
import com.inet.xportal.analysis.web.model.PageAdhoc;
import com.inet.xportal.analysis.web.model.UserLoginRequest;
import com.inet.xportal.analysis.web.utils.RequestUtils;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.thesis.bo.SupervisorSubmitBO;
import com.inet.xportal.thesis.model.SupervisorSubmit;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.scheduler.SchedulerBizAbstraction;
import com.inet.xportal.web.scheduler.SchedulerBizEvent;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaServerStartable;

import net.sf.json.JSONObject;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** 007 jobs: capture analytics, statistics queries, ad-hoc trackers, counters and login reports, retention cleanup. */
public class AnalyticsServicesTest {

    /**
     * Host and port of the embedded broker, set once in setup and read again by the data lake
     * consumer.
     */
    private static String kafka;

    @BeforeClass
    public static void accounts() throws Exception {
        PlatformTestSupport.host();
        // a Kafka broker on 127.0.0.1 for the data lake (as in ThesisKafkaTest), named by cloud-thesis.properties
        File data = Files.createTempDirectory(new File(System.getProperty("user.dir")).toPath(), "kafka").toFile();
        // Port 0 lets the system choose a free port, read back later through getLocalPort; 10 is
        // the client connection limit.
        ServerCnxnFactory zookeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
        // The temp folder serves as both snapshot and log directory; 2000 is the tick time in
        // milliseconds.
        zookeeper.startup(new ZooKeeperServer(data, data, 2000));
        // Binds a socket on port 0 only to learn a free port, then closes it so the broker can
        // listen there.
        try (ServerSocket socket = new ServerSocket(0)) {
            kafka = "127.0.0.1:" + socket.getLocalPort();
        }
        Properties broker = new Properties();
        // Points the broker at the port ZooKeeper actually bound.
        broker.put("zookeeper.connect", "127.0.0.1:" + zookeeper.getLocalPort());
        broker.put("broker.id", "0");
        broker.put("listeners", "PLAINTEXT://" + kafka);
        broker.put("log.dirs", new File(data, "logs").getPath());
        // With a single broker the consumer offsets topic can have only one replica, or group
        // consumers such as "lake" could not commit.
        broker.put("offsets.topic.replication.factor", "1");
        new KafkaServerStartable(KafkaConfig.fromProps(broker)).startup();
        // Written after host() and before platform(), so the file is in the configuration folder
        // when the platform starts.
        Files.write(new File(PlatformTestSupport.configurationFolder(), "cloud-thesis.properties").toPath(),
                ("cloud.kafka.hosts=" + kafka).getBytes());
        PlatformTestSupport.platform();
        // [datalake] with the platform's engine; the analytics read it at their first request
        Field ini = ConfigureLoader.INIConfigure.class.getDeclaredField("ini");
        ini.setAccessible(true);
        Ini.Section datalake = ((Ini) ini.get(ConfigureLoader.INSTANCE.ini())).addSection("datalake");
        // This datasource name equals the analytic type of the supervisor registered in the data
        // lake test, which ties captured requests to that supervisor's topic.
        datalake.put("datasource", "web_request_analytics");
        datalake.put("analyticsEngine", "OLAPDataAnalytics");
        // The analysis admin role lets this account call the statistics and ad-hoc services; the
        // admin account of the platform lacks it.
        CloudAASService.INSTANCE.cache().addAccount("analyst", "analyst-secret".toCharArray(),
                "smartcloud_analysis_admin,smartcloud_community");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    /**
     * Shortcut for a platform bean of the type.
     */
    private static <T> T bean(Class<T> type) {
        return WebContext.INSTANCE.cache().getBean(type);
    }

    /**
     * Builds a request event for the organ, with its URI as "/<organ>/crm/list.cpx" and the
     * browser named after the organ so queries can pick out this test's rows. Both the user login
     * setters and both request time setters are filled, and the login page flag is true only when
     * a user is given.
     */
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
        // The request log holds one row per request, so session "s1" has two rows.
        assertEquals(2, bean(RequestTrackLogBO.class).query(
                new com.inet.xportal.xdb.query.impl.QueryImpl().field("sessionId").equal("s1")).getTotal());
        // All three messages name the same browser, so the browser statistics hold three matching
        // rows.
        assertEquals(3, bean(BrowserStatiticsBO.class).query(
                new com.inet.xportal.xdb.query.impl.QueryImpl().field("browser").equal("Browser-cap-organ")).getTotal());
    }

    @Test
    public void requestIsCountedOnceForItsDevice() throws Exception {
        // A device type no other test uses, so exactly one row can match.
        RequestAnalysisMessage msg = request("device-organ", "d1", null);
        msg.setDeviceType("WEARABLE");
        bean(PushEventBO.class).message(msg);
        assertEquals(1, bean(DeviceStatiticsBO.class).query(
                new com.inet.xportal.xdb.query.impl.QueryImpl().field("device").equal("WEARABLE")).getTotal());
    }

    /** A page request of the site from a browser, as a page action captures it (AbstractBaseAction.webAnalytics). */
    private static RequestAnalysisMessage capture(String agent, String session) {
        MockHttpServletRequest request = new MockHttpServletRequest(PlatformTestSupport.servletContext(), "GET",
                "/xportal/smartcloud/news.iws");
        request.addHeader("user-agent", agent);
        request.setSession(new MockHttpSession(null, session));
        // Builds the event from the mock request the way a page action does, reading the user
        // agent, session and signed-in user.
        RequestAnalysisMessage message = HttpRequestUtil.analyticsBuilder(request, null);
        message.setApplication(WebContext.INSTANCE.cache().getApplication(message.getUri()));
        message.setOrganId(RequestUtils.firmContext(message.getFirmContext(), WebContext.INSTANCE.cache().getSitePrefix()));
        return message;
    }

    /** The count a statistics service answers for the rows whose field has the value. */
    private static long count(String service, Map<String, Object> params, String field, String value) {
        // Sums the "count" column of the rows whose field equals the value; other rows add
        // nothing. For rows {browser A, count 2} and {browser B, count 1}, the value A gives 2.
        long count = 0;
        for (Object item : ((SearchDTO<?>) PlatformTestSupport.service(service, params)).getItems()) {
            JSONObject row = JSONObject.fromObject(item);
            count += value.equals(row.optString(field)) ? row.getLong("count") : 0;
        }
        return count;
    }

    @Test
    public void capturedRequestsReachTheStatisticsAndTheDataLake() throws Exception {
        // Registers a supervisor for the analytic type named in [datalake], with "web-requests" as
        // its topic, so each captured request is also sent there as an event.
        SupervisorSubmit submit = new SupervisorSubmit();
        submit.setAnalyticType("web_request_analytics");
        submit.getAttribute().put("topic", "web-requests");
        bean(SupervisorSubmitBO.class).add(submit);
        String firefox = "Mozilla/5.0 (Windows NT 6.1; rv:40.0) Gecko/20100101 Firefox/40.0";
        String chrome = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.85 Safari/537.36";
        PushEventBO provider = bean(PushEventBO.class);
        // Kept so its parsed browser, platform, URI and organ can be compared later.
        RequestAnalysisMessage ff = capture(firefox, "ff-1");
        provider.message(ff);
        provider.message(capture(firefox, "ff-2"));
        provider.message(capture(chrome, "ch-1"));
        // signed in: an [account] user has no metadata attribute
        PlatformTestSupport.login("analyst", "analyst-secret");
        RequestAnalysisMessage ch = capture(chrome, "ch-2");
        assertEquals("analyst", ch.getUserLogin());
        provider.message(ch);
        // The two agents must parse to different browsers and platforms, or the counts below would
        // merge.
        assertTrue(!ff.getBrowser().equals(ch.getBrowser()) && !ff.getPlatform().equals(ch.getPlatform()));

        Map<String, Object> none = new HashMap<>();
        // Two Firefox sessions give 2; Chrome has one anonymous and one signed-in request, which
        // also give 2.
        assertEquals(2, count("analysiswebbrowserstats", none, "browser", ff.getBrowser()));
        assertEquals(2, count("analysiswebbrowserstats", none, "browser", ch.getBrowser()));
        assertEquals(2, count("analysiswebplatformstats", none, "platform", ch.getPlatform()));
        // The day of the year serves as both "from" and "to", a range of today only.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        assertEquals(2, count("analysiswebpagestats", PlatformTestSupport.params("browser", ff.getBrowser(), "from", day, "to", day),
                "page", ff.getUri()));

        // [datalake]: each request is an event on the topic of the supervisor of its analytic type
        Properties props = new Properties();
        props.put("bootstrap.servers", kafka);
        props.put("group.id", "lake");
        // A new group starting at the earliest offset also reads the events sent before it
        // subscribed.
        props.put("auto.offset.reset", "earliest");
        Map<String, Integer> events = new HashMap<>();
        try (KafkaConsumer<String, String> lake = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            lake.subscribe(Arrays.asList("web-requests"));
            // Polls up to 40 times for 500 ms each, stopping once three distinct keys are seen.
            for (int i = 0; i < 40 && events.size() < 3; i++) {
                for (ConsumerRecord<String, String> record : lake.poll(500)) {
                    JSONObject event = JSONObject.fromObject(record.value());
                    // All captures come from the same site, so every event carries the same organ
                    // as client ID.
                    assertEquals(ff.getOrganId(), event.getString("clientID"));
                    // Counts events per key: the browser alone for anonymous requests, browser and
                    // "/username" when a user is named. The expected keys are Firefox twice,
                    // Chrome once, and Chrome with analyst once.
                    events.merge(event.getString("browser") + (event.has("username") ? "/" + event.getString("username") : ""), 1, Integer::sum);
                }
            }
        }
        assertEquals(Integer.valueOf(2), events.get(ff.getBrowser()));
        assertEquals(Integer.valueOf(1), events.get(ch.getBrowser()));
        assertEquals(Integer.valueOf(1), events.get(ch.getBrowser() + "/analyst"));

        // Admin lacks the analysis admin role, so the statistics service must refuse it.
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("analysiswebbrowserstats", new HashMap<String, Object>());
            fail("statistics answered a user without analysis_admin");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void pageStatisticsWithoutARangeAreOfToday() throws Exception {
        // Captured before the login, so the request is anonymous.
        RequestAnalysisMessage page = capture("Mozilla/5.0 (X11; Linux x86_64; rv:52.0) Gecko/20100101 Firefox/52.0", "today-1");
        PlatformTestSupport.login("analyst", "analyst-secret");
        // no from and to: the current day (mode 1, a day range)
        Map<String, Object> today = PlatformTestSupport.params("browser", page.getBrowser());
        // Comparing before and after the push keeps rows left by other tests out of the check.
        long before = count("analysiswebpagestats", today, "page", page.getUri());
        bean(PushEventBO.class).message(page);
        assertEquals(before + 1, count("analysiswebpagestats", today, "page", page.getUri()));
    }

    @Test
    public void pageRequestIsCountedUnderTheSitesOrganisation() throws Exception {
        // a page action's capture takes the organisation the dispatch finds for the firm context: the site's, named by
        // its operator (siteprofileupdate)
        RequestAnalysisMessage page = capture("Mozilla/5.0 (X11; Linux x86_64; rv:60.0) Gecko/20100101 Firefox/60.0", "site-1");
        // Sets the organ the way a dispatch would, from the organization of the web context.
        page.setOrganId(OrganizationManager.INSTANCE.getOrganId(WebContext.INSTANCE.cache().getWebContext()));
        assertEquals(AccountAdministrationTest.site().getOrganiId(), page.getOrganId());
        // Counts before and after, since other tests also count requests for the site's organ.
        int before = bean(FirmRequestCountBO.class).count(page.getOrganId())[0];
        bean(PushEventBO.class).message(page);
        assertEquals(before + 1, bean(FirmRequestCountBO.class).count(page.getOrganId())[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adhocTrackerIsCreatedListedUpdatedAndDeleted() throws Exception {
        PlatformTestSupport.login("analyst", "analyst-secret");
        Map<String, Object> params = new HashMap<>();
        params.put("webContext", "adhoc-organ");
        params.put("code", "summer");
        params.put("page", "/shop/index.cpx");
        // Parameters starting with "_" become tracker attributes. The stored "[campaign=july]"
        // shows the underscore dropped and the value trimmed, while the empty "_empty" is left
        // out.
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
        // Exactly one tracker has the code, so the second create added nothing.
        assertEquals(1, ((SearchDTO<PageAdhoc>) PlatformTestSupport.service("analysisadhocpagelist", list)).getTotal());

        Map<String, Object> update = new HashMap<>();
        // Update and delete name the tracker by its uuid under the "page" key.
        update.put("page", created.getUuid());
        update.put("code", "autumn");
        update.put("_campaign", "sept");
        PlatformTestSupport.service("analysisadhocpageupdate", update);
        // The tracker is found under its new code, with the new attribute replacing the old one.
        stored = adhocBO.load("adhoc-organ", "autumn");
        assertEquals("[campaign=sept]", stored.getAttributes().toString());

        Map<String, Object> delete = new HashMap<>();
        delete.put("page", created.getUuid());
        // Delete answers with the tracker it removed.
        assertEquals("autumn", ((PageAdhoc) PlatformTestSupport.service("analysisadhocpagedelete", delete)).getCode());
        assertNull(adhocBO.load("adhoc-organ", "autumn"));
        // an unknown page gives an empty tracker
        assertNull(((PageAdhoc) PlatformTestSupport.service("analysisadhocpagedelete", delete)).getUuid());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginRequestsAndCounterAreReported() throws Exception {
        PushEventBO provider = bean(PushEventBO.class);
        // A named user makes this a login request, which the login report lists.
        RequestAnalysisMessage login = request("login-organ", "l1", "admin");
        login.setApplication(WebContext.INSTANCE.cache().getApplication());
        provider.message(login);

        PlatformTestSupport.login("admin", "admin-secret");
        SearchDTO<UserLoginRequest> logins = (SearchDTO<UserLoginRequest>) PlatformTestSupport.service("analysisloginrequest",
                new HashMap<String, Object>());
        // newest first: the login just captured
        assertEquals("login-organ", logins.getItems().get(0).getWebContext());

        // the counter needs no login: request, session and sscount of the site's organisation, here of a request of it
        RequestAnalysisMessage page = request(AccountAdministrationTest.site().getOrganiId(), "l2", null);
        page.setApplication(WebContext.INSTANCE.cache().getApplication());
        provider.message(page);
        // Signed out before the call, since the counter needs no login.
        PlatformTestSupport.anonymous();
        PairValueGroup[] counter = (PairValueGroup[]) PlatformTestSupport.service("reqcounter", new HashMap<String, Object>());
        assertEquals("request", counter[0].getName());
        assertEquals("session", counter[1].getName());
        // Checked as at least 1 because other tests add requests for the same organ.
        assertTrue(Integer.parseInt(counter[0].getValue()) >= 1);
        assertTrue(Integer.parseInt(counter[2].getValue()) >= 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void profileKeepsTheMetadataOutsideItsKnownFields() throws Exception {
        RequestAnalysisMessage msg = request("profile-organ", "p1", "profile-user");
        msg.setApplication(WebContext.INSTANCE.cache().getApplication());
        // Email is a known profile field; the other entries must be kept as name and value pairs.
        msg.setUserMetadata("{\"email\":\"p@example.org\",\"plan\":\"gold\",\"seats\":3}");
        bean(PushEventBO.class).message(msg);
        TrackerUserProfileBO profileBO = bean(TrackerUserProfileBO.class);
        // The known field is stored on the profile and can be queried directly.
        assertEquals(1, profileBO.count(new QueryImpl().field("username").equal("profile-user").field("email").equal("p@example.org")));
        // An unknown entry is kept in dynProperty, one element per name and value.
        assertEquals(1, profileBO.count(new QueryImpl().field("username").equal("profile-user").field("dynProperty.value").equal("gold")));
        assertEquals(1, profileBO.count(new QueryImpl().field("username").equal("profile-user").field("dynProperty.name").equal("seats")));
    }

    @Test
    public void cleanerDropsLoginsOlderThanAYear() throws Exception {
        UserLoginRequestBO loginBO = bean(UserLoginRequestBO.class);
        Calendar old = Calendar.getInstance();
        // Thirteen months back is beyond the one-year retention; the current login must stay.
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
        // Runs the job at once by calling the bean with an event that names it, without waiting
        // for a schedule.
        WebContext.INSTANCE.cache().getBean("AnalyticsCleanerScheduler", SchedulerBizAbstraction.class).jobExecution(event);
        // Only the current login is left for this user.
        assertEquals(1, loginBO.loginReport("cleaner-user", 0, 0).getTotal());
    }

    @Test
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void cleanerDropsStatisticsOfAnEarlierYearFromLaterInTheirYearThanTheCutoff() throws Exception {
        // 31 December 2020, day 366 of its year: later in the year than any cutoff
        Calendar old = Calendar.getInstance();
        old.set(2020, Calendar.DECEMBER, 31, 12, 0, 0);
        // One page row and one user row are stored at the old time, with a count of 1 each.
        bean(PageStatiticsBO.class).inc("stale-organ", "crm", "/stale-organ/crm/list.cpx", "", "Browser-stale", "Linux",
                null, null, null, old.getTimeInMillis(), 1);
        bean(UserStatiticsRequestBO.class).inc("stale-organ", "crm", "stale-user", old.getTimeInMillis(), 1);
        // The row is confirmed stored first, so the zero after cleaning shows a deletion and not a
        // failed insert.
        assertEquals(1, bean(PageStatiticsBO.class).count(new QueryImpl().field("webContext").equal("stale-organ")));
        SchedulerBizEvent event = new SchedulerBizEvent();
        event.setBeanName("AnalyticsCleanerScheduler");
        event.setTriggerTime(System.currentTimeMillis());
        WebContext.INSTANCE.cache().getBean("AnalyticsCleanerScheduler", SchedulerBizAbstraction.class).jobExecution(event);
        assertEquals(0, bean(PageStatiticsBO.class).count(new QueryImpl().field("webContext").equal("stale-organ")));
        assertEquals(0, bean(UserStatiticsRequestBO.class).count(new QueryImpl().field("webContext").equal("stale-organ")));
    }
}
