package com.inet.xportal.thesis;

import static org.junit.Assert.*;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.thesis.ai.AIEngineClientBO;
import com.inet.xportal.thesis.ai.bo.EventSourceBO;
import com.inet.xportal.thesis.bigdata.PrestoBigDataQuery;
import com.inet.xportal.thesis.bo.IngestionSpecBO;
import com.inet.xportal.thesis.bo.OlapAnalyticsBO;
import com.inet.xportal.thesis.model.EventSource;
import com.inet.xportal.thesis.model.IngestionSpec;
import com.inet.xportal.thesis.cache.factory.IgniteXUriManager;
import com.inet.xportal.thesis.ccache.bo.XUriCloudCacheBO;
import com.inet.xportal.thesis.geobo.GeoConfigBO;
import com.inet.xportal.thesis.geobo.GeoTrackBO;
import com.inet.xportal.thesis.model.GeoTrack;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.thesis.queueservice.GeoQueueMessageBO;
import com.inet.xportal.thesis.queueservice.MailQueueMessageBO;
import com.inet.xportal.thesis.queueservice.SMSQueueMessageBO;
import com.inet.xportal.thesis.socket.bo.CloudSocketScaleBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.service.MessageScaleProcess;
import com.inet.xportal.web.cache.factory.OverrideFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.junit.BeforeClass;
import org.junit.Test;

/** The analytics and scale-out jobs of 034, each up to the outside host it talks to (Druid, Kafka, Solr, Presto). */
public class ThesisJobsTest {

    @BeforeClass
    public static void analyst() {
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        ini.load("[account]\nanalyst = pwd[analyst-secret] smartcloud[user_analytic,firm_user]\n");
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
        PlatformTestSupport.login("analyst", "analyst-secret");
    }

    static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Calls a service that must refuse the request, and returns the reason it records. */
    static String refusal(String name, Map<String, Object> params) {
        AbstractBaseAction action = PlatformTestSupport.action(params);
        DataServiceDTO dataService = DataServiceManager.INSTANCE.cache().getItem(name);
        try {
            ((DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dataService.getClazz())).execution(action, dataService, params);
        } catch (WebOSBOException expected) {
            return action.getViolation().isEmpty() ? expected.getMessage() : action.getViolation().get(0).getMessage();
        }
        throw new AssertionError(name + " accepted " + params);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void savedAnalyticsCreatedListedAndDeleted() {
        OlapAnalytics chart = (OlapAnalytics) PlatformTestSupport.service("olapanalyticscreate", params("name", "sales"));
        OlapAnalyticsBO analyticsBO = WebContext.INSTANCE.cache().getBean(OlapAnalyticsBO.class);
        String id = analyticsBO.loadByName(chart.getOrganId(), "sales").getUuid();
        SearchDTO<OlapAnalytics> list = (SearchDTO<OlapAnalytics>) PlatformTestSupport.service("olapanalyticslist", params());
        assertEquals(id, list.getItems().get(0).getUuid());
        assertEquals(id, ((OlapAnalytics) PlatformTestSupport.service("olapanalyticsload", params("name", "sales"))).getUuid());
        assertEquals("QUERY_NAME_MISSED", refusal("olapanalyticscreate", params()));

        PlatformTestSupport.service("olapanalyticsdelete", params("name", "sales"));
        assertNull(analyticsBO.loadByName(chart.getOrganId(), "sales"));
        assertEquals("SQUERY_NOT_FOUND", refusal("olapanalyticsload", params("name", "sales")));
    }

    @Test
    public void biWidgetAreasOnlyForPublishedAnalytics() {
        OlapAnalytics chart = (OlapAnalytics) PlatformTestSupport.service("olapanalyticscreate", params("name", "widget"));
        assertEquals("ANALYTICS_NOT_PUBLISHED", refusal("biolappageareas", params("name", "widget")));
        OlapAnalyticsBO analyticsBO = WebContext.INSTANCE.cache().getBean(OlapAnalyticsBO.class);
        OlapAnalytics stored = analyticsBO.loadByName(chart.getOrganId(), "widget");
        stored.setPublished(true);
        analyticsBO.update(stored.getUuid(), stored);
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("biolappageareas", params("name", "widget"))).getTotal());
    }

    @Test
    public void olapAndMasterQueriesNeedADatasourceOfTheFirm() {
        // no application of the caller's firm ingests a datasource, so nothing goes to the Druid broker
        assertEquals("DATASOURCE_EMPTY", refusal("analyticsquery", params("analytics", "sales")));
        assertEquals("DATASOURCE_EMPTY", refusal("masterquerycreate", params("analytics", "sales", "name", "q1")));
        PlatformTestSupport.anonymous();
        try {
            PlatformTestSupport.service("masterquerycreate", params("name", "q1"));
            fail("anonymous master query");
        } catch (UnauthorizedException expected) {
        } finally {
            analyst();
        }
    }

    @Test
    public void webCachesSharedThroughMongo() {
        IgniteXUriManager uris = OverrideFactory.INSTANCE.override("xuris");
        uris.setItem("/thesis/page", "page-1");
        assertEquals("page-1", WebContext.INSTANCE.cache().getBean(XUriCloudCacheBO.class).loadByKey("/thesis/page").getPageID());
        assertEquals("page-1", uris.getItem("/thesis/page"));
        assertEquals("IgnitePageManager", OverrideFactory.INSTANCE.override("pages").getClass().getSimpleName());
    }

    @Test
    public void socketScaleRegistersMembersOfThisServer() {
        MessageScaleProcess scale = OverrideFactory.INSTANCE.override("firm-message-scale");
        scale.register("member1");
        assertEquals(Arrays.asList(NetworkUtil.getIP4Address()),
                WebContext.INSTANCE.cache().getBean(CloudSocketScaleBO.class).hostsMember(Arrays.asList("member1", "member2")).get("member1"));
        // a member registered only on this server is not handed over to another
        assertFalse(scale.verify("member1"));
        scale.unregister("member1");
        assertTrue(WebContext.INSTANCE.cache().getBean(CloudSocketScaleBO.class).hostsMember(Arrays.asList("member1")).isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void geoMessageTrackedForTrackableUser() {
        WebContext.INSTANCE.cache().getBean(GeoConfigBO.class).trackable("walker", true);
        GeoQueueMessageBO geo = WebContext.INSTANCE.cache().getBean(GeoQueueMessageBO.class);
        JSONObject message = JSONObject.fromObject("{\"sender\":\"walker\",\"sent\":1000,\"geography\":true,"
                + "\"message\":{\"lat\":\"10.5\",\"lon\":\"106.7\"}}");
        assertTrue(geo.matched(message));
        // Solr (proximity search) is not reachable here: the track is stored before it
        geo.messageDelivery(message);
        String source = WebContext.INSTANCE.cache().getBean(GeoConfigBO.class).loadByUser("walker").getUuid();
        SearchDTO<GeoTrack> tracks = WebContext.INSTANCE.cache().getBean(GeoTrackBO.class).query(source, 0, 2000);
        assertEquals(1, tracks.getTotal());
        assertEquals(106.7, tracks.getItems().get(0).getLongitude(), 0.0001);
        assertFalse(geo.matched(JSONObject.fromObject("{\"geography\":false}")));
    }

    @Test
    public void bigDataQueryGoesToPresto() {
        PlatformTestSupport.anonymous();
        try {
            assertEquals("DONE", PlatformTestSupport.service("bigdatatest", params()));
        } finally {
            analyst();
        }
        // the "bigdata-query" override opens a pooled Presto connection, and no Presto server is here
        PrestoBigDataQuery presto = OverrideFactory.INSTANCE.override("bigdata-query");
        try {
            presto.query("hive", "select 1");
            fail("queried without a Presto server");
        } catch (WebOSBOException expected) {
            assertEquals("select 1", expected.getMessage());
        }
    }

    @Test
    public void olapDimensionsRegisteredAsIngestionSpecAtStart() {
        // @OLAPAnnotation on OLAPIoTServiceBO: found by the scanner, stored for the Druid indexer
        IngestionSpec spec = WebContext.INSTANCE.cache().getBean(IngestionSpecBO.class).loadByName("iot_message_analytics");
        assertEquals(Arrays.asList("CLOUD-MNGM"), spec.getApplication());
        assertEquals("HOUR", spec.getGranularity());
        assertTrue(spec.getDataSchema().toString(), spec.getDataSchema().toString().contains("deviceId"));
    }

    @Test
    public void aiEventSourceFoundByEventAndEntity() {
        EventSource source = new EventSource();
        source.setEvent("view");
        source.setEntityType("user");
        String id = WebContext.INSTANCE.cache().getBean(EventSourceBO.class).add(source);
        AIEngineClientBO client = WebContext.INSTANCE.cache().getBean(AIEngineClientBO.class);
        assertEquals(id, client.eventSource("view", "user"));
        assertEquals("", client.eventSource("view", "item"));
    }

    @Test
    public void kafkaQueueWorkersTakeOnlyTheirMessages() {
        // the Kafka broker is not here: what a worker takes from the "kafka-local-queue" topic is decided by matched
        MailQueueMessageBO mail = WebContext.INSTANCE.cache().getBean(MailQueueMessageBO.class);
        SMSQueueMessageBO sms = WebContext.INSTANCE.cache().getBean(SMSQueueMessageBO.class);
        JSONObject mailMessage = JSONObject.fromObject("{\"mailqueue\":true,\"mailkey\":\"k1\"}");
        assertTrue(mail.matched(mailMessage));
        assertFalse(sms.matched(mailMessage));
        assertTrue(sms.matched(JSONObject.fromObject("{\"smsqueue\":true}")));
        assertFalse(mail.matched(JSONObject.fromObject("{\"mailqueue\":false}")));
    }
}
