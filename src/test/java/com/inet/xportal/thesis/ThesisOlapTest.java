/*
 * Drives the OLAP data services end to end against a local Druid server object, whose URL is
 * written into cloud-thesis.properties as both broker and indexer before the platform starts. The
 * class setup does several things in order: it gives the site's firm a role group granting
 * "olap-app", maps user analyst into that group, registers the application redirect and logs in as
 * analyst. It then runs the dimension scanner over SalesAnalytics, posts a Kafka supervisor built
 * from the stored ingestion spec, and feeds five events. Each test calls named services through
 * PlatformTestSupport against that one shared dataset and session, so every test depends on start
 * having completed.
 */
package com.inet.xportal.thesis;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static com.inet.xportal.test.PlatformTestSupport.refusal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.module.web.bo.AppRedirectBO;
import com.inet.xportal.module.web.bo.FirmMapGroupBO;
import com.inet.xportal.module.web.bo.FirmRoleGroupBO;
import com.inet.xportal.module.web.data.RolePairDTO;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.module.web.model.FirmMapGroup;
import com.inet.xportal.module.web.model.FirmRoleGroup;
import com.inet.xportal.module.web.plugin.dataservice.FirmServiceContext;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.thesis.annotation.OLAPAnnotation;
import com.inet.xportal.thesis.annotation.OLAPField;
import com.inet.xportal.thesis.annotation.OLAPMetric;
import com.inet.xportal.thesis.biolap.Aggregator;
import com.inet.xportal.thesis.biolap.data.FilterValue;
import com.inet.xportal.thesis.biolap.data.TimeBound;
import com.inet.xportal.thesis.bo.IngestionSpecBO;
import com.inet.xportal.thesis.cache.DruidManager;
import com.inet.xportal.thesis.druid.bo.DruidServerStandIn;
import com.inet.xportal.thesis.bo.OlapMasterQueryBO;
import com.inet.xportal.thesis.model.OlapMasterQuery;
import com.inet.xportal.thesis.scanner.impl.OLAPDimensionScannerImpl;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;

import io.druid.data.input.impl.DimensionSchema;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.joda.time.DateTime;

import net.sf.json.JSONObject;

import org.apache.shiro.config.Ini;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.StreamUtils;

/**
 * The OLAP jobs of 034 (Druid ingestion, analytics queries, master queries) against the Druid stand-in (stubs:
 * DruidServerStandIn) named by cloud-thesis.properties as indexer and broker, for the site's firm, whose
 * application "olap-app" (role group and application redirect at the management) ingests "sales_olap".
 */
public class ThesisOlapTest {

    /** A datasource as a module declares it; the start's scanner registers it for the Druid indexer. */
    @OLAPAnnotation(datasource = "sales_olap", applications = "olap-app", expression = "average = longSumAmount / count",
            dimensions = { @OLAPField(field = "organId"), @OLAPField(field = "region"),
                    @OLAPField(field = "application", filter = "appdimensionfilter"),
                    @OLAPField(field = "amount", type = DimensionSchema.ValueType.LONG, metrics = @OLAPMetric(type = Aggregator.Metric.longSum)) })
    static class SalesAnalytics {
    }

    /**
     * One hour in milliseconds, used to floor T0 and to put one event into a second hourly bucket.
     */
    private static final long HOUR = 3600000L;

    /**
     * Integer division followed by multiplication drops the remainder, so T0 lies exactly on an
     * hour boundary and T0 + HOUR is the start of the next bucket, which the hourly split in
     * olapQueryGroupsTheFirmsRows compares against.
     */
    private static final long T0 = 1700000000000L / HOUR * HOUR;

    /**
     * Id of the site's firm, read once in start after the platform is up; events carrying it are
     * the firm's, and events with any other organ id must not appear in the firm's answers.
     */
    private static String ORGAN;

    /**
     * Local Druid server object: url() is configured as broker and indexer, ingest() feeds rows
     * for a datasource, and close() ends it after the last test.
     */
    private static DruidServerStandIn druid;

    @BeforeClass
    public static void start() throws Exception {
        // Created first because its URL must go into the properties written next.
        druid = new DruidServerStandIn();
        Properties settings = new Properties();
        settings.setProperty("cloud.broker.url", druid.url());
        settings.setProperty("cloud.indexer.url", druid.url());
        // The file goes into the configuration folder before platform() runs, so that the platform
        // finds these broker and indexer URLs when it starts.
        try (OutputStream out = new FileOutputStream(new File(PlatformTestSupport.configurationFolder(), "cloud-thesis.properties"))) {
            settings.store(out, null);
        }
        PlatformTestSupport.platform();
        // Needs the started platform; this id scopes every record created below.
        ORGAN = AccountAdministrationTest.site().getOrganiId();
        // The ACL of this role group names "olap-app", the same application the datasource
        // annotation lists.
        FirmRoleGroup group = new FirmRoleGroup();
        group.setOrganId(ORGAN);
        RolePairDTO acl = new RolePairDTO();
        acl.setAppname("olap-app");
        group.getAcls().add(acl);
        FirmRoleGroupBO groupBO = WebContext.INSTANCE.cache().getBean(FirmRoleGroupBO.class);
        FirmMapGroup member = new FirmMapGroup();
        member.setOrganId(ORGAN);
        // add returns the key of the stored group, which is loaded back to read the group code
        // that links analyst to the group.
        member.setCodeGroup(groupBO.load(groupBO.add(group)).getCodeGroup());
        member.setUsername("analyst");
        WebContext.INSTANCE.cache().getBean(FirmMapGroupBO.class).add(member);
        AppRedirect app = new AppRedirect();
        app.setOrganId(ORGAN);
        app.setAppname("olap-app");
        // Application redirect for the firm under the same application name.
        WebContext.INSTANCE.cache().getBean(AppRedirectBO.class).add(app);
        Ini ini = new Ini();
        // INI account section defining analyst with a password and the roles user_analytic and
        // firm_user.
        ini.load("[account]\nanalyst = pwd[analyst-secret] smartcloud[user_analytic,firm_user]\n");
        // Creates the platform account from that section; the login on the next line depends on
        // it.
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
        PlatformTestSupport.login("analyst", "analyst-secret");

        // what the start's OLAP scanner does for each class carrying @OLAPAnnotation
        new OLAPDimensionScannerImpl().analysis(SalesAnalytics.class.getName());
        // the operator starts the Kafka supervisor of the stored spec at the overlord leading now (nothing in the
        // tree submits it), and the supervisor reads the firm's events: two regions, and one event of another firm
        JSONObject supervisor = new JSONObject();
        // The supervisor body combines the type kafka, the dataSchema that the scanner stored for
        // sales_olap, and a topic named after the datasource.
        supervisor.put("type", "kafka");
        supervisor.put("dataSchema", WebContext.INSTANCE.cache().getBean(IngestionSpecBO.class).loadByName("sales_olap").getDataSchema());
        supervisor.put("ioConfig", JSONObject.fromObject("{\"topic\":\"sales_olap\"}"));
        // Posted to the overlord that DruidManager reports as leader;
        // ingestedDatasourceBoundedForTheFirm checks that this is the local server's URL.
        HttpURLConnection post = (HttpURLConnection) new URL(DruidManager.INSTANCE.leadership() + "/druid/indexer/v1/supervisor").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(supervisor.toString().getBytes(StandardCharsets.UTF_8));
        // Only after a 200 reply are the events ingested.
        assertEquals(200, post.getResponseCode());
        // The firm's rows are north at T0+1000 (amount 10), north at T0+2000 (30) and south at
        // T0+HOUR+5 (5). The last two events belong to another firm, one at T0+3000 and one an
        // hour before T0.
        event(T0 + 1000, ORGAN, "north", 10);
        event(T0 + 2000, ORGAN, "north", 30);
        event(T0 + HOUR + 5, ORGAN, "south", 5);
        event(T0 + 3000, "organ-other", "north", 1000);
        event(T0 - HOUR, "organ-other", "west", 1);
    }

    /**
     * Builds one row with the timestamp, organId, region and amount columns and hands it to the
     * server's ingest for sales_olap.
     */
    private static void event(long time, String organ, String region, long amount) {
        Map<String, Object> event = new HashMap<>();
        event.put("timestamp", time);
        event.put("organId", organ);
        event.put("region", region);
        event.put("amount", amount);
        druid.ingest("sales_olap", event);
    }

    @AfterClass
    public static void stop() {
        // Ends the local server once all tests have run.
        druid.close();
    }

    @Test
    public void ingestedDatasourceBoundedForTheFirm() throws Exception {
        // the spec the scanner stored went to the overlord the program found, and its rows answer at the broker
        assertEquals(druid.url(), DruidManager.INSTANCE.leadership());
        // The stored spec keeps the applications list from the annotation.
        assertEquals(Arrays.asList("olap-app"), WebContext.INSTANCE.cache().getBean(IngestionSpecBO.class).loadByName("sales_olap").getApplication());
        // The bound covers the firm's rows only: its minimum T0+1000 is the first north event and
        // its maximum T0+HOUR+5 is the south event, so the other firm's row at T0−HOUR does not
        // lower the minimum.
        TimeBound bound = (TimeBound) PlatformTestSupport.service("analyticstimebound", params("analytics", "sales_olap"));
        assertEquals(T0 + 1000, bound.getMinTime());
        assertEquals(T0 + HOUR + 5, bound.getMaxTime());
        // another application's rows are not this one's
        bound = (TimeBound) PlatformTestSupport.service("analyticstimebound", params("analytics", "sales_olap", "application", "other-app"));
        // No rows match application other-app, and that empty bound reports 0 as its minimum.
        assertEquals(0, bound.getMinTime());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void olapQueryGroupsTheFirmsRows() {
        // Stores master query by-region over T0 to T0+2h, with region as a dimension and count and
        // longSumAmount as measures; analyticsquery then runs it by name.
        PlatformTestSupport.service("masterquerycreate", params("analytics", "sales_olap", "name", "by-region",
                "region", "true", "count", "true", "longSumAmount", "true", "fromTime", T0, "toTime", T0 + 2 * HOUR));
        // splitOn ALL gives one row per region over the whole interval, ordered by region, with
        // the derived average column added.
        List<JSONObject> rows = ((ListDTO<JSONObject>) PlatformTestSupport.service("analyticsquery", params("analytics", "sales_olap",
                "name", "by-region", "splitOn", "ALL", "orderBy", "region", "expression", "average = longSumAmount / count"))).getElements();
        assertEquals(2, rows.size());
        JSONObject north = rows.get(0).getJSONObject("event");
        assertEquals("north", north.getString("region"));
        // North has 2 events, so longSumAmount = 10 + 30 = 40 and average = 40 / 2 = 20.0.
        assertEquals(2, north.getInt("count"));
        assertEquals(40, north.getInt("longSumAmount"));
        assertEquals(20.0, north.getDouble("average"), 0.001);
        assertEquals("south", rows.get(1).getJSONObject("event").getString("region"));
        // split by the stored hour, filtered on a region
        rows = ((ListDTO<JSONObject>) PlatformTestSupport.service("analyticsquery", params("analytics", "sales_olap",
                "name", "by-region", "region", "south"))).getElements();
        // Without splitOn the rows are split by hour, and the south filter leaves the single
        // T0+HOUR+5 event, reported at its hour start T0+HOUR.
        assertEquals(1, rows.size());
        assertEquals(T0 + HOUR, DateTime.parse(rows.get(0).getString("timestamp")).getMillis());
        // A name with no stored master query is refused with QUERY_NAME_NOT_FOUND.
        assertEquals("QUERY_NAME_NOT_FOUND", refusal("analyticsquery", params("analytics", "sales_olap", "name", "none")));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void olapExpressionColumnsNamedPerQuery() {
        // Uses its own query name so that by-region's runs do not affect it.
        PlatformTestSupport.service("masterquerycreate", params("analytics", "sales_olap", "name", "totals-by-region",
                "region", "true", "count", "true", "longSumAmount", "true", "fromTime", T0, "toTime", T0 + 2 * HOUR));
        // First run with the average expression; its answer is not checked.
        PlatformTestSupport.service("analyticsquery", params("analytics", "sales_olap", "name", "totals-by-region",
                "splitOn", "ALL", "orderBy", "region", "expression", "average = longSumAmount / count"));
        JSONObject north = ((ListDTO<JSONObject>) PlatformTestSupport.service("analyticsquery", params("analytics", "sales_olap", "name",
                "totals-by-region", "splitOn", "ALL", "orderBy", "region", "expression", "total = longSumAmount"))).getElements().get(0).getJSONObject("event");
        // a measure given a new name is answered under that name, and the earlier query's expression is not added
        assertEquals(40, north.getInt("total"));
        // The second run, with expression total = longSumAmount, answers 40 for north under total,
        // and the average column from the first run must not carry over.
        assertFalse(north.has("average"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void olapAttributesOfTheFirmsDatasources() {
        // The datasources listed for the firm include the annotated one.
        assertTrue(((List<String>) PlatformTestSupport.service("analyticsdatasources", params())).contains("sales_olap"));
        // Maps each measure name to its aggregator: longSumAmount comes from the longSum metric on
        // amount, and count is also present.
        Map<String, String> measures = (Map<String, String>) PlatformTestSupport.service("analyticsmeasures", params("analytics", "sales_olap"));
        assertEquals("longSum", measures.get("longSumAmount"));
        assertEquals("count", measures.get("count"));
        List<PairValueDTO> dimensions = (List<PairValueDTO>) PlatformTestSupport.service("analyticsdimensions", params("analytics", "sales_olap"));
        // One entry for each of the four OLAPField declarations, amount included.
        assertEquals(4, dimensions.size());
        assertEquals(Arrays.asList("average = longSumAmount / count"), PlatformTestSupport.service("analyticsexpressions", params("analytics", "sales_olap")));
        // the application dimension's values come from its filter service, appdimensionfilter: the firm's applications
        List<FilterValue> apps = (List<FilterValue>) PlatformTestSupport.service("analyticsfilter", params("analytics", "sales_olap", "dimension", "application"));
        assertEquals("olap-app", apps.get(0).getValue());
        // A dimension the datasource lacks is refused with DIMENSION_NOT_FOUND, and an unknown
        // datasource with SERVICE_TYPE_MISSED.
        assertEquals("DIMENSION_NOT_FOUND", refusal("analyticsfilter", params("analytics", "sales_olap", "dimension", "city")));
        assertEquals("SERVICE_TYPE_MISSED", refusal("analyticsmeasures", params("analytics", "sales_other")));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void masterQueriesStoredPerFirmAndDatasource() {
        // Both count "true" and longSumAmount "false" become measures, the false one is also
        // listed in nodisplay, and region "north" is stored as a filter value rather than as a
        // dimension flag.
        OlapMasterQuery created = (OlapMasterQuery) PlatformTestSupport.service("masterquerycreate", params("analytics", "sales_olap",
                "name", "totals", "type", "bar", "count", "true", "longSumAmount", "false", "region", "north"));
        assertEquals(ORGAN, created.getOrganId());
        assertEquals(Arrays.asList("count", "longSumAmount"), created.getMeasures());
        assertEquals(Arrays.asList("longSumAmount"), created.getNodisplay());
        assertEquals("north", created.getFilter().get("region"));
        SearchDTO<OlapMasterQuery> list = (SearchDTO<OlapMasterQuery>) PlatformTestSupport.service("masterquerylist", params("analytics", "sales_olap"));
        assertTrue(list.getItems().stream().anyMatch(q -> "totals".equals(q.getName())));
        // No default master query exists for the datasource, so the total is zero.
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("masterquerydefault", params("analytics", "sales_olap"))).getTotal());
        OlapMasterQuery loaded = (OlapMasterQuery) PlatformTestSupport.service("masterqueryload", params("analytics", "sales_olap", "name", "totals"));
        assertEquals("bar", loaded.getType());
        // The stored query gets a uuid; the chart service answers something for the datasource.
        assertNotNull(loaded.getUuid());
        assertNotNull(PlatformTestSupport.service("masterquerychart", params("analytics", "sales_olap")));

        // After the delete, loading by name is refused with SQUERY_NOT_FOUND, and a create without
        // a name is refused with SQUERY_NAME_MISSED.
        PlatformTestSupport.service("masterquerydelete", params("analytics", "sales_olap", "name", "totals"));
        assertEquals("SQUERY_NOT_FOUND", refusal("masterqueryload", params("analytics", "sales_olap", "name", "totals")));
        assertEquals("SQUERY_NAME_MISSED", refusal("masterquerycreate", params("analytics", "sales_olap")));
    }

    @Test
    public void masterQueryPublishedAsPageWidget() {
        PlatformTestSupport.service("masterquerycreate", params("analytics", "sales_olap", "name", "shown", "type", "bar", "count", "true"));
        Map<String, Object> params = params("analytics", "sales_olap", "name", "shown");
        // masterquerypublished is run directly through its DataServiceMarker bean, with a
        // FileUploadAction wrapping an action built from the same params.
        DataServiceDTO dataService = DataServiceManager.INSTANCE.cache().getItem("masterquerypublished");
        OlapMasterQuery published = (OlapMasterQuery) ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("masterquerypublished",
                dataService.getClazz())).execution(new FileUploadAction(PlatformTestSupport.action(params)), dataService, params).getData();
        assertTrue(published.isPublished());
        // The widget text stored on the reloaded record must name both the datasource and the
        // query.
        String widget = WebContext.INSTANCE.cache().getBean(OlapMasterQueryBO.class).load(published.getUuid()).getWidget();
        assertTrue(widget, widget.contains("sales_olap") && widget.contains("shown"));
        // Unpublishing with the same params clears the flag.
        assertFalse(((OlapMasterQuery) PlatformTestSupport.service("masterqueryunpublished", params)).isPublished());
    }
}
