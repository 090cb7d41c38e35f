/*
 * Runs a one-node MiniSolrCloudCluster, uploads the geo config set, points the platform at the
 * cluster's ZooKeeper and creates the user and firm collections. Positions are then fed straight
 * to the GeoQueueMessageBO worker, with no queue broker in between. Firms are recorded through
 * OLAPDataAnalytics.firmLocIndex. After a position is delivered, the tests check the track record,
 * the user's Solr document and the offline notifications each firm member received. Both tests
 * share one cluster and one platform, and they use coordinates far apart, so the firms of one test
 * do not reach the other's user.
 */
package com.inet.xportal.thesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.module.web.bo.MessageOfflineBO;
import com.inet.xportal.protocol.MessageType;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.thesis.api.OLAPDataAnalytics;
import com.inet.xportal.thesis.geobo.GeoConfigBO;
import com.inet.xportal.thesis.geobo.GeoTrackBO;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.thesis.queueservice.GeoQueueMessageBO;
import com.inet.xportal.thesis.solr.SolrManager;
import com.inet.xportal.web.context.WebContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.cloud.MiniSolrCloudCluster;
import org.apache.solr.common.SolrDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Geo tracking and proximity notification (034) on an embedded SolrCloud (solr-test-framework 8.11.2: one Solr node and
 * its ZooKeeper on 127.0.0.1), named by cloud.zookeeper.hosts in cloud-thesis.properties. The collections of the geo job
 * (cloud.geo.user, cloud.geo.firm) are made by SolrManager from the config set src/test/resources/solr-geo.
 */
public class ThesisGeoTest {

    private static MiniSolrCloudCluster solr;

    private static CloudThesisConfig config;

    @BeforeClass
    public static void start() throws Exception {
        PlatformTestSupport.host();
        // Solr's data goes into a fresh temporary directory under the working directory, so each
        // run starts empty.
        File data = Files.createTempDirectory(new File(System.getProperty("user.dir")).toPath(), "solr").toFile();
        solr = new MiniSolrCloudCluster(1, data.toPath(), JettyConfig.builder().setContext("/solr").build());
        solr.uploadConfigSet(Paths.get(ThesisGeoTest.class.getResource("/solr-geo/conf").toURI()), "geo");
        Properties settings = new Properties();
        // the cluster's ZooKeeper with its chroot
        settings.setProperty("cloud.zookeeper.hosts", solr.getZkServer().getZkAddress());
        try (OutputStream out = new FileOutputStream(new File(System.getProperty("jboss.server.config.dir"), "cloud-thesis.properties"))) {
            settings.store(out, null);
        }
        PlatformTestSupport.platform();
        config = WebContext.INSTANCE.cache().getBean(CloudThesisConfig.class);
        // Each collection is created from the uploaded "geo" config set. The wait for 2 shards
        // with 2 active replicas in all keeps the tests from indexing into a collection that is
        // not ready yet.
        for (String collection : new String[] { config.geoUser(), config.geoFirm() }) {
            SolrManager.INSTANCE.collection(collection, "geo");
            solr.waitForActiveCollection(collection, 2, 2);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        solr.shutdown();
    }

    /** A firm at a place, whose one member wants to hear of users coming near, as the analytics API records it. */
    private static void firm(String organId, double lat, double lon, String member, boolean notify, boolean enable) {
        // The member map holds just the one member, with the value true; notify and enable are
        // passed through as given.
        new OLAPDataAnalytics().firmLocIndex(organId, new double[] { lat, lon }, Collections.singletonMap(member, true), notify, enable);
    }

    /** A position as the queue hands it to its worker: taken only when flagged "geography". */
    private static void position(String user, String lat, String lon) {
        GeoQueueMessageBO geo = WebContext.INSTANCE.cache().getBean(GeoQueueMessageBO.class);
        JSONObject message = JSONObject.fromObject("{\"sender\":\"" + user + "\",\"sent\":1000,\"geography\":true,"
                + "\"message\":{\"lat\":\"" + lat + "\",\"lon\":\"" + lon + "\"}}");
        // The second check shows that matched refuses a message whose geography flag is false.
        assertTrue(geo.matched(message));
        assertFalse(geo.matched(JSONObject.fromObject("{\"geography\":false}")));
        // Delivered directly, as the queue consumer would deliver it once matched accepts it.
        geo.messageDelivery(message);
    }

    private static List<AckMessageImpl> notified(String member, String user) throws Exception {
        return WebContext.INSTANCE.cache().getBean(MessageOfflineBO.class).queryMessage(member, user, 0, 0).getItems();
    }

    @Test
    public void positionOfATrackableUserIsTrackedIndexedAndNotifiesTheFirmNearIt() throws Exception {
        GeoConfigBO configBO = WebContext.INSTANCE.cache().getBean(GeoConfigBO.class);
        configBO.trackable("walker", true);
        // about 45 m north of where the user will be (cloud.geo.distance: 0.1 km), and one 11 km away
        firm("org-near", 10.5004, 106.7, "keeper", true, true);
        firm("org-far", 10.6, 106.7, "faraway", true, true);

        position("walker", "10.5", "106.7");

        // Marking walker trackable created this configuration; its uuid is the source its track
        // records are stored under.
        String source = configBO.loadByUser("walker").getUuid();
        // One delivered position gives exactly one track record.
        assertEquals(1, WebContext.INSTANCE.cache().getBean(GeoTrackBO.class).query(source, 0, 2000).getTotal());
        SolrDocument indexed = solr.getSolrClient().getById(config.geoUser(), "walker");
        // The document id is the user name, and the point is the lat and lon strings joined by a
        // comma. time_l is the message's sent value of 1000.
        assertEquals("10.5,106.7", indexed.get("geo_p"));
        assertEquals(1000L, indexed.get("time_l"));
        List<AckMessageImpl> told = notified("keeper", "walker");
        assertEquals(1, told.size());
        assertEquals(MessageType.Type.NOTIFY, told.get(0).getMessageType());
        assertEquals("org-near", told.get(0).getOrganization());
        assertEquals("106.7", told.get(0).getMessage().get("lon"));
        // The firm about 11 km away is outside the distance, so its member receives nothing.
        assertEquals(0, notified("faraway", "walker").size());
    }

    @Test
    public void firmsNearbyAreToldOnlyWhenNotifyingAndEnabled() throws Exception {
        // Worked: all three firms lie within about 45 m of the user at (20.0, 100.0). 0.0004
        // degrees of latitude is about 44 m, and 0.0004 degrees of longitude at latitude 20 is
        // about 42 m (44 m times cos 20°, about 0.94). So only the notify and enable flags decide
        // who is told.
        firm("org-quiet", 20.0004, 100.0, "quiet", false, true);
        firm("org-closed", 20.0, 100.0004, "closed", true, false);
        firm("org-open", 19.9996, 100.0, "open", true, true);
        // a user without a geo configuration is not tracked, but is indexed and still notifies
        position("stranger", "20.0", "100.0");

        // Without trackable, no geo configuration exists for stranger.
        assertNull(WebContext.INSTANCE.cache().getBean(GeoConfigBO.class).loadByUser("stranger"));
        assertEquals("20.0,100.0", solr.getSolrClient().getById(config.geoUser(), "stranger").get("geo_p"));
        // Only org-open has both notify and enable set to true.
        assertEquals(1, notified("open", "stranger").size());
        assertEquals(0, notified("quiet", "stranger").size());
        assertEquals(0, notified("closed", "stranger").size());
    }
}
