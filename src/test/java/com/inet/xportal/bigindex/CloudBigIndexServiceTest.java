/*
 * Starts a one-node embedded Elasticsearch cluster on two free loopback ports, writes its HTTP
 * address into the properties file the platform reads, then starts the platform and fetches the
 * service registered as "fulltext-index-search". The tests index entries through that service and
 * call refresh on the cluster directly so the entries can be searched. They then check search
 * totals, highlights, aggregations, deletes and the term keys recorded per organisation. The
 * cluster and the service are static and shared by both tests, so entries persist between them;
 * the category test writes to its own index.
 */
package com.inet.xportal.bigindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.bigindex.bo.GlobalKeywordIndexBO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.fulltext.FulltextIndexService;
import com.inet.xportal.web.fulltext.data.CategoryMeta;
import com.inet.xportal.web.fulltext.data.GlobalMeta;
import com.inet.xportal.web.fulltext.query.BoolQuery;
import com.inet.xportal.web.fulltext.query.MatchQuery;
import com.inet.xportal.web.fulltext.query.QRequest;
import com.inet.xportal.web.fulltext.query.QRespone;
import com.inet.xportal.web.fulltext.query.RangeQuery;
import com.inet.xportal.web.fulltext.query.TermQuery;
import com.inet.xportal.web.fulltext.query.TermsAggregation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The full-text region as the program registers it, on an embedded Elasticsearch 7.10 node (codelibs cluster
 * runner) on 127.0.0.1, named by cloud-bigindex.properties in the server's configuration folder.
 */
public class CloudBigIndexServiceTest {

    /**
     * Built once in start; stop closes it and then cleans its data folder.
     */
    private static ElasticsearchClusterRunner es;

    /**
     * Looked up by name only after the platform has started, so it is built against the properties
     * file written in start.
     */
    private static FulltextIndexService service;

    @BeforeClass
    public static void start() throws Exception {
        // Netty is already running for the MongoDB server
        System.setProperty("es.set.netty.runtime.available.processors", "false");
        PlatformTestSupport.host();
        // Both ports come from freePort, and only the HTTP port is passed on to the platform; the
        // transport port is used by the node alone.
        final int http = freePort();
        final int transport = freePort();
        es = new ElasticsearchClusterRunner();
        // Binds the node to loopback on the chosen ports and turns off the disk-threshold check,
        // so shard allocation is not held back by the free space on the machine running the tests.
        es.onBuild((number, settings) -> settings.put("network.host", "127.0.0.1").put("http.port", http)
                .put("transport.port", transport).put("cluster.routing.allocation.disk.threshold_enabled", false));
        // The data folder is "es" under the working directory; clean in stop removes it.
        es.build(ElasticsearchClusterRunner.newConfigs().numOfNode(1).clusterName("bigindex")
                .basePath(new File("es").getAbsolutePath()).disableESLogger());
        // A single node cannot place replica shards, so yellow is the highest health the cluster
        // can reach here.
        es.ensureYellow();
        Properties settings = new Properties();
        settings.setProperty("bigindex.hosts", "127.0.0.1");
        settings.setProperty("bigindex.port", String.valueOf(http));
        // The file is written before PlatformTestSupport.platform() runs, so the platform start
        // can read the node's host and port from the server configuration folder.
        try (OutputStream out = new FileOutputStream(new File(System.getProperty("jboss.server.config.dir"), "cloud-bigindex.properties"))) {
            settings.store(out, null);
        }
        PlatformTestSupport.platform();
        service = OverrideFactory.INSTANCE.service(FulltextIndexService.class, "fulltext-index-search");
    }

    @AfterClass
    public static void stop() throws Exception {
        es.close();
        // Close comes first so the node has released its files before clean deletes the data
        // folder.
        es.clean();
    }

    @Test
    public void globalIndexSearchAndDelete() throws Exception {
        assertEquals(CloudBigIndexService.class, service.getClass());
        // the start created the global index
        assertTrue(es.indexExists(FulltextIndexService.GLOBAL_INDEX));
        // doc-1 and doc-3 are red with role "*", doc-2 is green with role "manager", and doc-3
        // belongs to a different organisation.
        service.index("doc-1", meta("org-t001", "red apples from the north", "red", "*"));
        service.index("doc-2", meta("org-t001", "green apples", "green", "manager"));
        service.index("doc-3", meta("org-t002", "red apples elsewhere", "red", "*"));
        // Elasticsearch search is near real time; without this refresh the three entries may not
        // be visible to the searches that follow.
        es.refresh();

        // the query a page search builds: organisation, content word, exact term, created range, and the roles
        // clause (either "*" or one of the caller's roles)
        QRequest request = new QRequest().withLimit(20).addHighlighter("content");
        request.getAggregations().add(new TermsAggregation("byRole", "roles"));
        BoolQuery query = new BoolQuery(true).add(new MatchQuery("organId", "org-t001")).add(new TermQuery("content", "apples"))
                .add(new RangeQuery("created").withFrom(System.currentTimeMillis() - 3600000L));
        // Tracing the query: the organisation clause drops doc-3, and doc-1 ("*") and doc-2
        // ("manager") both pass the roles clause, so there are 2 hits and byRole has two buckets,
        // "*" and "manager".
        query.add(new BoolQuery(false).add(new MatchQuery("roles", "*")).add(new MatchQuery("roles", "manager")));
        QRespone found = service.search(request.withQuery(query));
        assertEquals(2L, found.getTotal());
        assertEquals(Arrays.asList("doc-1", "doc-2"), ids(found));
        assertEquals(2, found.getTerms().get("byRole").size());
        Map<?, ?> hit = (Map<?, ?>) found.getItems().get(0);
        // Hit order is not fixed, so the expected content is chosen by the hit's docId.
        assertEquals(hit.get("docId").equals("doc-1") ? "red apples from the north" : "green apples", hit.get("content"));
        assertTrue(((Map<?, ?>) hit.get("highlight")).containsKey("content"));

        // exact terms are matched on their "_string" field
        query.add(new TermQuery("color_string", "red"));
        // The request still holds the same query object set at the first search, so adding the
        // clause to query changes this search too; only doc-1 is both red and in org-t001.
        assertEquals(Arrays.asList("doc-1"), ids(service.search(request)));
        // named fields come back from the source, and every highlight field is highlighted
        request.getFields().add("content");
        hit = (Map<?, ?>) service.search(request.addHighlighter("color_string")).getItems().get(0);
        assertEquals("red apples from the north", hit.get("content"));
        // The two highlight fields are "content" and "color_string".
        assertEquals(2, ((Map<?, ?>) hit.get("highlight")).size());

        service.delete("doc-1");
        es.refresh();
        // A fresh request without a roles clause is used, so after the delete only doc-2 remains
        // in org-t001.
        assertEquals(Arrays.asList("doc-2"), ids(service.search(new QRequest().withQuery(new BoolQuery(true)
                .add(new MatchQuery("organId", "org-t001")).add(new TermQuery("content", "apples"))))));

        // the term keys of indexed entries are registered once per index and organisation
        assertEquals(Arrays.asList("color"), service.indexTerm("org-t001"));
        // org-t002 has its own entry for "color" because doc-3 was indexed there.
        assertEquals(Arrays.asList("color"), service.indexTerm("org-t002"));
        GlobalKeywordIndexBO keywords = WebContext.INSTANCE.cache().getBean(GlobalKeywordIndexBO.class);
        assertEquals(Arrays.asList("color"), keywords.keys(FulltextIndexService.GLOBAL_INDEX, "org-t001"));
    }

    @Test
    public void categoryIndexIsCreatedOnFirstEntry() throws Exception {
        String category = "bigindex-docs";
        // a search on an index that does not exist finds nothing
        assertEquals(0L, service.search(category, new QRequest()).getTotal());
        CategoryMeta meta = new CategoryMeta().docTitle("Quarterly report").docType("pdf");
        meta.setOrganId("org-t001");
        meta.setContent("revenue grew in the third quarter");
        meta.setCreatedBy(new Date());
        service.index("file-1", category, meta);
        es.refresh();
        assertTrue(es.indexExists(category));
        QRespone found = service.search(category, new QRequest().withQuery(new MatchQuery("content", "revenue")));
        assertEquals(Arrays.asList("file-1"), ids(found));
        // The title set with docTitle is returned as "title_string", the exact-term field name.
        assertEquals("Quarterly report", ((Map<?, ?>) found.getItems().get(0)).get("title_string"));
        assertEquals(Arrays.asList("title"), sorted(service.indexTerm(category, "org-t001")));

        service.delete("file-1", category);
        es.refresh();
        assertEquals(0L, service.search(category, new QRequest().withQuery(new MatchQuery("content", "revenue"))).getTotal());
    }

    /**
     * created is set to now, so each entry falls inside the one-hour (3600000 ms) range that the
     * search builds.
     */
    private static GlobalMeta meta(String organId, String content, String color, String role) {
        GlobalMeta meta = new GlobalMeta();
        meta.setOrganId(organId);
        meta.setContent(content);
        meta.setCreatedBy(new Date());
        meta.getTerms().put("color", color);
        meta.setRoles(Arrays.asList(role));
        return meta;
    }

    /**
     * Sorted so the assertions do not depend on hit order.
     */
    private static List<String> ids(QRespone response) {
        List<String> ids = new ArrayList<>();
        for (Object item : response.getItems()) {
            ids.add(String.valueOf(((Map<?, ?>) item).get("docId")));
        }
        return sorted(ids);
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    private static int freePort() throws Exception {
        // Port 0 lets the operating system pick an unused port; the socket is closed before the
        // port is handed to the node.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
