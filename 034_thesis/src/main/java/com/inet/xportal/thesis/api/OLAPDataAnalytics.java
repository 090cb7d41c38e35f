/*
 * Connects the platform's analytics hooks to Kafka and Solr. Events go to Kafka topics, locations
 * are indexed or queued, and text, files and streams are indexed into Solr for wildcard search and
 * suggestions. Every producer shares the Kafka settings built in the constructor and lives for one
 * call only. fulltextIndex creates a missing collection and records it in SolrManager.solr(), and
 * fulltext searches only recorded collections, so indexing must come before searching.
 */
package com.inet.xportal.thesis.api;

import com.inet.xportal.nosql.web.bo.UserLastAccessBO;
import com.inet.xportal.thesis.bo.SupervisorSubmitBO;
import com.inet.xportal.thesis.geobo.GeoConfigBO;
import com.inet.xportal.thesis.geobo.GeoNotifyBO;
import com.inet.xportal.thesis.model.GeoNotify;
import com.inet.xportal.thesis.model.SupervisorSubmit;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.thesis.queueservice.GeoQueueMessageBO;
import com.inet.xportal.thesis.solr.SolrManager;
import com.inet.xportal.thesis.utils.DruidRetry;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.filter.BigDataAnalytics;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Future;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SuggesterResponse;
import org.apache.solr.client.solrj.response.Suggestion;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import javax.inject.Named;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("OLAPDataAnalytics")
public class OLAPDataAnalytics extends BigDataAnalytics {

    private static final Logger logger = LoggerFactory.getLogger(OLAPDataAnalytics.class);
    /**
     * Looked up from the web context cache when the instance is created; field initializers run
     * before the constructor body, so config is ready for the Kafka hosts.
     */
    private final CloudThesisConfig config = WebContext.INSTANCE.cache().getBean(CloudThesisConfig.class);
    /**
     * Producer settings shared by both events methods; each producer gets its serializers directly
     * instead of from here.
     */
    private final Properties props = new Properties();
    /**
     * Maps request field names to suggester dictionary names for fulltextDictionary, filled once
     * when the class loads.
     */
    private final static Map<String, String> solrSuggester = new HashMap<>();

    static {
        solrSuggester.put("company", "name");
        solrSuggester.put("taxcode", "taxCode_t");
        solrSuggester.put("invoiceNo", "invoiceNo_t");
    }

    /**
     * acks=all counts a send as done only once every in-sync replica has it, and the producer
     * retries a failed send up to 3 times.
     */
    public OLAPDataAnalytics() {
        props.put("bootstrap.servers", config.kafkaHosts());
        props.put("acks", "all");
        props.put("retries", 3);
    }

    @Override
    public boolean dataLake() {
        return true;
    }

    @Override
    public void close() {

    }

    @Override
    public void events(String topic, String json) throws WebOSBOException {
        KafkaProducer<String, String> producer = null;
        try {
            producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
            ProducerRecord<String, String> message = new ProducerRecord<>(topic, json);
            Future<RecordMetadata> record = producer.send(message);
            record.get();
        } catch (Throwable e) {
            throw new WebOSBOException("Couldn't sent message to " + topic + " topic", e);
        } finally {
            if (producer != null) {
                producer.close();
            }
        }
    }
    
    @Override
    @SuppressWarnings({"unchecked"})
    public int events(String analyticType, JSONObject event) throws WebOSBOException {
        // Starts empty so the error message still has a value when the lookup fails before a topic
        // is read.
        String topic = "";
        KafkaProducer<String, String> producer = null;
        try {
            SupervisorSubmit attr = WebContext.INSTANCE.cache().getBean(SupervisorSubmitBO.class).loadByAnalyticType(analyticType);
            if (attr == null || !attr.getAttribute().has("topic")) {
                return -2;
            }
            topic = attr.getAttribute().getString("topic");
            if (!StringUtils.hasLength(topic)) {
                return -1;
            }
            producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
            logger.debug("kafkaEvents {} to {}", event, analyticType);
            logger.debug("Send event to {}", topic);
            DruidRetry.kafkaEvents(topic, producer, DruidRetry.defEventTime(), event);
            return 1;
        } catch (Throwable e) {
            throw new WebOSBOException("Couldn't sent message to " + topic + " topic", e);
        } finally {
            if (producer != null) {
                producer.close();
            }
        }
    }

    @Override
    public void firmLocIndex(String orgnId, double[] loc, Map<String, Boolean> users, boolean notify, boolean enable) {
        if (!CollectionUtils.isEmpty(users) && StringUtils.hasLength(orgnId)) {
            GeoNotifyBO mgr = WebContext.INSTANCE.cache().getBean(GeoNotifyBO.class);
            GeoNotify geo = mgr.loadByOrgId(orgnId);
            if (geo == null) {
                geo = new GeoNotify();
                geo.setOrganId(orgnId);
            }
            // A true value adds the user once and a false value removes it; for example, users
            // {a=true, b=false} applied to members [b] leave [a].
            for (String user : users.keySet()) {
                if (users.get(user)) {
                    if (!geo.getMembers().contains(user)) {
                        geo.getMembers().add(user);
                    }
                } else {
                    geo.getMembers().remove(user);
                }
            }
            // A record with a uuid already exists in storage and is updated; a new one without a
            // uuid is added.
            if(StringUtils.hasLength(geo.getUuid())){
                mgr.update(geo.getUuid(), geo);
            }else{
                mgr.add(geo);
            }
        }
        // Requires exactly [latitude, longitude], an organization ID and a configured geoFirm
        // collection.
        if (loc != null && loc.length == 2 && StringUtils.hasLength(orgnId) && StringUtils.hasLength(config.geoFirm())) {
            // Clamps the coordinates into SolrManager's bounds in place, which changes the
            // caller's array; if maxLat() were 85, a latitude of 90 would be indexed as 85.
            if (loc[0] > SolrManager.INSTANCE.maxLat()) {
                loc[0] = SolrManager.INSTANCE.maxLat();
            } else if (loc[0] < SolrManager.INSTANCE.minLat()) {
                loc[0] = SolrManager.INSTANCE.minLat();
            }
            if (loc[1] > SolrManager.INSTANCE.maxLon()) {
                loc[1] = SolrManager.INSTANCE.maxLon();
            } else if (loc[1] < SolrManager.INSTANCE.minLon()) {
                loc[1] = SolrManager.INSTANCE.minLon();
            }
            Map<String, Object> fields = new HashMap<>();
            fields.put("notify_b", notify);
            fields.put("enable_b", enable);
            SolrClient solr = null;
            try {
                // Opens a fresh client on each call and closes it quietly; index failures are only
                // logged.
                solr = this.fulltextStart();
                SolrManager.INSTANCE.geoIndex(solr, config.geoFirm(), orgnId, loc, fields);
            } catch (Throwable e) {
                logger.warn("Couldn't index location of {} organization.", orgnId, e);
            } finally {
                IOUtils.closeQuietly(solr);
            }
        }
    }

    @Override
    public void userLocIndex(String orgnId, String userId, double[] loc) {
        if (loc != null && loc.length == 2 && StringUtils.hasLength(orgnId) && StringUtils.hasLength(userId) && StringUtils.hasLength(config.geoUser())) {
            if (loc[0] > SolrManager.INSTANCE.maxLat()) {
                loc[0] = SolrManager.INSTANCE.maxLat();
            } else if (loc[0] < SolrManager.INSTANCE.minLat()) {
                loc[0] = SolrManager.INSTANCE.minLat();
            }
            if (loc[1] > SolrManager.INSTANCE.maxLon()) {
                loc[1] = SolrManager.INSTANCE.maxLon();
            } else if (loc[1] < SolrManager.INSTANCE.minLon()) {
                loc[1] = SolrManager.INSTANCE.minLon();
            }
            // Locale.ROOT keeps a dot as the decimal separator and %.6f rounds to six places, so
            // 10.1234567 is queued as "10.123457".
            WebContext.INSTANCE.cache().getBean(GeoQueueMessageBO.class).queue(orgnId, userId, String.format(Locale.ROOT, "%.6f", loc[0]), String.format(Locale.ROOT, "%.6f", loc[1]));
        } else if (StringUtils.hasLength(userId)) {
            // Also reached when a valid location is given but the organization ID or the geoUser
            // setting is empty.
            if (WebContext.INSTANCE.cache().getBean(UserLastAccessBO.class).trackable(userId)) {
                WebContext.INSTANCE.cache().getBean(GeoConfigBO.class).trackable(userId, true);
            } else {
                WebContext.INSTANCE.cache().getBean(GeoConfigBO.class).trackable(userId, false);
            }
        }
    }

    @Override
    public boolean cloudFulltext() {
        return true;
    }

    @Override
    public String fulltextDictionary(String field) {
        return solrSuggester.get(field);
    }

    @Override
    public void fulltextInit(String collection, String configDir) {
        if (StringUtils.hasLength(collection)) {
            SolrClient solr = null;
            try {
                solr = this.fulltextStart();
                if (solr != null) {
                    SolrManager.INSTANCE.collection(solr, collection, configDir);
                }
            } catch (Throwable e) {
                logger.warn("Couldn't created {} collection.", collection, e);
            } finally {
                IOUtils.closeQuietly(solr);
            }
        }
    }


    @Override
    public SolrClient fulltextStart() {
        return SolrManager.INSTANCE.client();
    }
    
    @Override
    public void fulltextCommit(Object session, String collection) {
        if (session != null && session instanceof SolrClient) {
            try {
                ((SolrClient) session).commit(collection, false, false, true);
            } catch (Throwable e) {
            } finally {
                IOUtils.closeQuietly((SolrClient) session);
            }
        }
    }
    
    @Override
    public void fulltextIndex(Object session, String collection, String id, String text, Map<String, String> properties) {
        if (!StringUtils.hasLength(text) && CollectionUtils.isEmpty(properties)) {
            return;
        }
        // open our own client when the caller gave no Solr session
        boolean gen = (session == null || !(session instanceof SolrClient));
        try {
            if (gen) {
                session = this.fulltextStart();
            }
            if (session != null) {
                // Copies the properties so adding _text_ does not change the caller's map.
                Map<String, String> dt = (properties == null) ? new HashMap<String, String>() : new HashMap<>(properties);
                if (!SolrManager.INSTANCE.solr().contains(collection)) {
                    SolrManager.INSTANCE.collection((SolrClient)session, collection, "");
                    SolrManager.INSTANCE.solr().setItem(collection, collection);
                }
                // The text goes under _text_, the field fulltext searches, and replaces any
                // property with that name.
                if (StringUtils.hasLength(text)) {
                    dt.put("_text_", text);
                }
                SolrManager.INSTANCE.dictIndex((SolrClient)session, collection, id, (Map) dt);
                // Commits only a session opened here; a session from the caller is left for the
                // caller to commit and close.
                if (gen) {
                    fulltextCommit(session, collection);
                }
            }
        } catch (Throwable e) {
            logger.warn("Fulltext index on {} collection fail.", collection, e);
        } finally {
            if (gen) {
                IOUtils.closeQuietly((SolrClient)session);
            }
        }
    }
    
    @Override
    public void fulltextIndex(Object session, String collection, String id, File file, Map<String, String> properties) {
        if (file == null) {
            return;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            this.fulltextIndex(session, collection, id, is, properties);
        } catch (Throwable ex) {
            logger.warn("Fulltext file {} indexed fail.", file, ex);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    public void fulltextIndex(Object session, String collection, String id, InputStream is, Map<String, String> properties) {
        if (is == null) {
            return;
        }
        try {
            Parser parser = new AutoDetectParser();
            // -1 removes the handler's character limit, so long documents are extracted in full.
            BodyContentHandler handler = new BodyContentHandler(-1);
            Metadata metadata = new Metadata();
            parser.parse(is, handler, metadata, new ParseContext());
            this.fulltextIndex(session, collection, id, handler.toString(), properties);
        } catch (Throwable ex) {
            logger.warn("Fulltext stream indexed fail.", ex);
        }
    }

    @Override
    public List<String> fulltext(String collection, String query, Map<String, Object> filters, int start, int row) {
        List<String> ids = new ArrayList<>();
        SolrClient client = null;
        if (SolrManager.INSTANCE.solr().contains(collection)) {
            try {
                client = SolrManager.INSTANCE.client();
                if (client != null) {
                    // Fetches only the id field and wraps the escaped query in wildcards; for
                    // example "ab c" becomes _text_:*ab\ c*, and a null query becomes _text_:**.
                    SolrQuery solrQuery = new SolrQuery().setParam("fl", "id").setQuery("_text_:*" + ClientUtils.escapeQueryChars(query == null ? "" : query) + "*");
                    if (!CollectionUtils.isEmpty(filters)) {
                        for (String name : filters.keySet()) {
                            Object value = filters.get(name);
                            if (value != null) {
                                // A collection value becomes one group filter, such as status:(A
                                // B) for [A, B]; a single value becomes status:A, and null values
                                // add no filter.
                                if (value instanceof Collection<?>) {
                                    String search = name + ":(";
                                    String next = "";
                                    for (Object itm : (Collection<?>) value) {
                                        search += (next + ClientUtils.escapeQueryChars(XParamUtils.getString(itm)));
                                        next = " ";
                                    }
                                    search += ")";
                                    solrQuery.addFilterQuery(search);
                                } else {
                                    String search = name + ":" + ClientUtils.escapeQueryChars(XParamUtils.getString(value));
                                    solrQuery.addFilterQuery(search);
                                }
                            }
                        }
                    }
                    // A negative start is reset to 0; a row count of 0 or less keeps Solr's
                    // default row count.
                    if (start > 0) {
                        solrQuery.setStart(start);
                    } else {
                        solrQuery.setStart(0);
                    }
                    if (row > 0) {
                        solrQuery.setRows(row);
                    }
                    QueryResponse qrsp = client.query(collection, solrQuery);
                    if (qrsp != null) {
                        for (SolrDocument doc : qrsp.getResults()) {
                            ids.add(XParamUtils.getString(doc.getFirstValue("id")));
                        }
                    }
                }
            } catch (Throwable ex) {
                logger.warn("Fulltext search on {} collection fail.", collection, ex);
            } finally {
                IOUtils.closeQuietly(client);
            }
        }
        return ids;
    }

    @Override
    public Map<String, String> dictionary(String selector, String collection, String keyword, String filter, int rows) {
        SolrClient client = null;
        Map<String, String> rsp = new HashMap<>();
        try {
            client = this.fulltextStart();
            if (client != null) {
                SolrQuery query = new SolrQuery();
                query.setRequestHandler("/suggest");
                query.set("suggest", "true");
                query.set("suggest.dictionary", selector);
                query.set("suggest.q", keyword);
                // An empty filter falls back to the CLOUD-MNGM context filter.
                if (!StringUtils.hasLength(filter)) {
                    filter = "CLOUD-MNGM";
                }
                query.set("suggest.cfq", filter);
                if (rows > 0) {
                    query.set("suggest.count", rows);
                }
                QueryResponse qrsp = client.query(collection, query);
                if (qrsp != null) {
                    SuggesterResponse sug = qrsp.getSuggesterResponse();
                    if (sug != null) {
                        for (Suggestion st : sug.getSuggestions().get(selector)) {
                            rsp.put(st.getPayload(), st.getTerm());
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            logger.warn("Suggestion on {} collection fail.", collection, ex);
        } finally {
            IOUtils.closeQuietly(client);
        }
        return rsp;
    }
}
