/*
 * Checks, against the platform alone, the saved-analytics services, published widget areas, the
 * datasource rule of OLAP queries, the cache and socket-scale overrides, and the ingestion spec
 * registered at start. It also covers AI event sources and which Kafka queue worker takes which
 * message, with no Druid or Kafka host present. The class setup starts the platform and logs in an
 * analyst account. Tests that switch to the anonymous caller run that setup again in finally, so
 * later tests still run as the analyst. Services are called by name through PlatformTestSupport,
 * and refusal returns the error code a service answers with.
 */
package com.inet.xportal.thesis;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static com.inet.xportal.test.PlatformTestSupport.refusal;
import static org.junit.Assert.*;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.thesis.ai.AIEngineClientBO;
import com.inet.xportal.thesis.ai.bo.EventSourceBO;
import com.inet.xportal.thesis.bo.IngestionSpecBO;
import com.inet.xportal.thesis.bo.OlapAnalyticsBO;
import com.inet.xportal.thesis.model.EventSource;
import com.inet.xportal.thesis.model.IngestionSpec;
import com.inet.xportal.thesis.cache.factory.IgniteXUriManager;
import com.inet.xportal.thesis.ccache.bo.XUriCloudCacheBO;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.thesis.queueservice.MailQueueMessageBO;
import com.inet.xportal.thesis.queueservice.SMSQueueMessageBO;
import com.inet.xportal.thesis.socket.bo.CloudSocketScaleBO;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.service.MessageScaleProcess;
import com.inet.xportal.web.cache.factory.OverrideFactory;

import java.util.Arrays;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.config.Ini;
import org.junit.BeforeClass;
import org.junit.Test;

/** The analytics and scale-out jobs of 034, each up to the outside host it talks to (Druid, Kafka). */
public class ThesisJobsTest {

    @BeforeClass
    public static void analyst() {
        PlatformTestSupport.platform();
        Ini ini = new Ini();
        // An account line read as an Ini section: the user analyst, with the password the login
        // below uses and the entries in brackets.
        ini.load("[account]\nanalyst = pwd[analyst-secret] smartcloud[user_analytic,firm_user]\n");
        CloudAASService.INSTANCE.buildAccount(null, ini.getSection("account"));
        PlatformTestSupport.login("analyst", "analyst-secret");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void savedAnalyticsCreatedListedAndDeleted() {
        OlapAnalytics chart = (OlapAnalytics) PlatformTestSupport.service("olapanalyticscreate", params("name", "sales"));
        OlapAnalyticsBO analyticsBO = WebContext.INSTANCE.cache().getBean(OlapAnalyticsBO.class);
        // The stored record is found by organisation and name. Its uuid is what both list and load
        // must return.
        String id = analyticsBO.loadByName(chart.getOrganId(), "sales").getUuid();
        SearchDTO<OlapAnalytics> list = (SearchDTO<OlapAnalytics>) PlatformTestSupport.service("olapanalyticslist", params());
        // Only the first listed item is compared, so the new chart is expected to come first.
        assertEquals(id, list.getItems().get(0).getUuid());
        assertEquals(id, ((OlapAnalytics) PlatformTestSupport.service("olapanalyticsload", params("name", "sales"))).getUuid());
        // Without a name, create is refused with QUERY_NAME_MISSED.
        assertEquals("QUERY_NAME_MISSED", refusal("olapanalyticscreate", params()));

        PlatformTestSupport.service("olapanalyticsdelete", params("name", "sales"));
        assertNull(analyticsBO.loadByName(chart.getOrganId(), "sales"));
        // After delete, the record is gone from the store, and load by the same name is refused
        // with a different code.
        assertEquals("SQUERY_NOT_FOUND", refusal("olapanalyticsload", params("name", "sales")));
    }

    @Test
    public void biWidgetAreasOnlyForPublishedAnalytics() {
        OlapAnalytics chart = (OlapAnalytics) PlatformTestSupport.service("olapanalyticscreate", params("name", "widget"));
        // A freshly created analytics is not published, so the areas service refuses it.
        assertEquals("ANALYTICS_NOT_PUBLISHED", refusal("biolappageareas", params("name", "widget")));
        OlapAnalyticsBO analyticsBO = WebContext.INSTANCE.cache().getBean(OlapAnalyticsBO.class);
        OlapAnalytics stored = analyticsBO.loadByName(chart.getOrganId(), "widget");
        // Published on the stored record through the business object, not through a service, so
        // only the published flag changes between the two calls.
        stored.setPublished(true);
        analyticsBO.update(stored.getUuid(), stored);
        // Once published, the areas service answers, here with an empty result.
        assertEquals(0, ((SearchDTO<?>) PlatformTestSupport.service("biolappageareas", params("name", "widget"))).getTotal());
    }

    @Test
    public void savedAnalyticsPublishedAsPageWidget() {
        // The layout holds two biolap-design divs, one with an id and one without; afterwards the
        // test checks only the published flag.
        PlatformTestSupport.service("olapanalyticscreate", params("name", "board", "layout",
                "<div class=\"biolap-design\" id=\"c1\">chart</div><div class=\"biolap-design\">dropped</div>"));
        Map<String, Object> params = params("name", "board");
        // The published service is called directly rather than through
        // PlatformTestSupport.service. Its data service entry and bean are looked up, and the
        // parameters are wrapped in a FileUploadAction.
        DataServiceDTO dataService = DataServiceManager.INSTANCE.cache().getItem("olapanalyticspublished");
        OlapAnalytics published = (OlapAnalytics) ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("olapanalyticspublished",
                dataService.getClazz())).execution(new FileUploadAction(PlatformTestSupport.action(params)), dataService, params).getData();
        assertTrue(published.isPublished());
        // Read back from the store, the flag is set there too, not only on the returned object.
        assertTrue(WebContext.INSTANCE.cache().getBean(OlapAnalyticsBO.class).loadByName(published.getOrganId(), "board").isPublished());
    }

    @Test
    public void olapAndMasterQueriesNeedADatasourceOfTheFirm() {
        // no application of the caller's firm ingests a datasource, so nothing goes to the Druid broker
        assertEquals("DATASOURCE_EMPTY", refusal("analyticsquery", params("analytics", "sales")));
        // Master-query creation is refused with the same code as the OLAP query.
        assertEquals("DATASOURCE_EMPTY", refusal("masterquerycreate", params("analytics", "sales", "name", "q1")));
        PlatformTestSupport.anonymous();
        try {
            // As the anonymous caller the call fails authorization; the empty catch accepts
            // exactly that exception.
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
        // The value written through the xuris override is read back by the same key, both from
        // XUriCloudCacheBO and through the override.
        assertEquals("page-1", WebContext.INSTANCE.cache().getBean(XUriCloudCacheBO.class).loadByKey("/thesis/page").getPageID());
        assertEquals("page-1", uris.getItem("/thesis/page"));
        assertEquals("IgnitePageManager", OverrideFactory.INSTANCE.override("pages").getClass().getSimpleName());
    }

    @Test
    public void socketScaleRegistersMembersOfThisServer() {
        MessageScaleProcess scale = OverrideFactory.INSTANCE.override("firm-message-scale");
        scale.register("member1");
        // hostsMember maps each member asked about to its hosts. member1 maps to this server's
        // IPv4 address; member2 was never registered, and its entry is not checked.
        assertEquals(Arrays.asList(NetworkUtil.getIP4Address()),
                WebContext.INSTANCE.cache().getBean(CloudSocketScaleBO.class).hostsMember(Arrays.asList("member1", "member2")).get("member1"));
        // a member registered only on this server is not handed over to another
        assertFalse(scale.verify("member1"));
        scale.unregister("member1");
        // After unregister, nothing at all is returned for member1.
        assertTrue(WebContext.INSTANCE.cache().getBean(CloudSocketScaleBO.class).hostsMember(Arrays.asList("member1")).isEmpty());
    }

    @Test
    public void bigDataTestServiceAnswersDone() {
        PlatformTestSupport.anonymous();
        try {
            // Answers DONE even for an anonymous caller.
            assertEquals("DONE", PlatformTestSupport.service("bigdatatest", params()));
        } finally {
            analyst();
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
        // add returns the id of the stored source, which the engine client must find again.
        String id = WebContext.INSTANCE.cache().getBean(EventSourceBO.class).add(source);
        AIEngineClientBO client = WebContext.INSTANCE.cache().getBean(AIEngineClientBO.class);
        assertEquals(id, client.eventSource("view", "user"));
        // An event and entity pair with no source gives an empty string, not null.
        assertEquals("", client.eventSource("view", "item"));
    }

    @Test
    public void kafkaQueueWorkersTakeOnlyTheirMessages() {
        // the Kafka broker is not here: what a worker takes from the "kafka-local-queue" topic is decided by matched
        MailQueueMessageBO mail = WebContext.INSTANCE.cache().getBean(MailQueueMessageBO.class);
        SMSQueueMessageBO sms = WebContext.INSTANCE.cache().getBean(SMSQueueMessageBO.class);
        JSONObject mailMessage = JSONObject.fromObject("{\"mailqueue\":true,\"mailkey\":\"k1\"}");
        // Each worker takes only messages flagged with its own key set to true. A mail message is
        // refused by the SMS worker, and a mail flag set to false is refused by the mail worker.
        assertTrue(mail.matched(mailMessage));
        assertFalse(sms.matched(mailMessage));
        assertTrue(sms.matched(JSONObject.fromObject("{\"smsqueue\":true}")));
        assertFalse(mail.matched(JSONObject.fromObject("{\"mailqueue\":false}")));
    }
}
