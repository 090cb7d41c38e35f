/*
 * Turns a user's reported latitude and longitude into a queued GEO message, then on delivery
 * records the position and notifies the members of matching notification records near it. queue
 * wraps the coordinates in an AckMessageImpl under the keys "lat" and "lon" and flags the JSON
 * with "geography", which is the flag matched tests. Delivery converts the JSON back into an
 * AckMessageImpl. It stores a GeoTrack when the sender has a GeoConfig, indexes the point into the
 * config.geoUser() Solr core and searches the config.geoFirm() core within config.geoDistance().
 * Notifications loaded for the hit ids are each sent as a NOTIFY message through the lotus proxy.
 */
package com.inet.xportal.thesis.queueservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.protocol.MessageType;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.impl.utils.JsonUtil;
import com.inet.xportal.thesis.geobo.GeoConfigBO;
import com.inet.xportal.thesis.geobo.GeoNotifyBO;
import com.inet.xportal.thesis.geobo.GeoTrackBO;
import com.inet.xportal.thesis.kafka.QueueProcessAbstraction;
import com.inet.xportal.thesis.model.GeoConfig;
import com.inet.xportal.thesis.model.GeoNotify;
import com.inet.xportal.thesis.model.GeoTrack;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.thesis.solr.SolrManager;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;

@Named("GeoQueueMessageBO")
public class GeoQueueMessageBO extends QueueProcessAbstraction {

    /**
     * Supplies the sender's GeoConfig; when none exists, no track is stored, but Solr indexing and
     * the nearby search still run.
     */
    @Inject
    private GeoConfigBO cfgBO;
    @Inject
    private GeoTrackBO trackBO;
    @Inject
    private GeoNotifyBO notifyBO;

    @Inject
    protected GeoQueueMessageBO(@ApplicationContext(context = "CloudThesisConfig"
    ) final CloudThesisConfig config) {
        super(config);
    }

    /**
     * True only when the message carries a "geography" key whose value is true, which is exactly
     * what queue adds.
     */
    @Override
    public final boolean matched(JSONObject message) {
        return JSONUtils.hasKey(message, "geography")
                && message.getBoolean("geography");
    }

    /**
     * Does nothing when there is no client or the geoUser core name is empty. Otherwise it writes
     * one document per user and soft-commits it so the point becomes searchable.
     */
    private void solrIndex(final SolrClient solrClient, final String userId, long sent, String latitute, String longitude)
            throws SolrServerException, IOException {
        final String core = config.geoUser();
        if (solrClient != null && StringUtils.hasLength(core)) {
            logger.debug("solrIndex : {}", core);
            final SolrInputDocument document = new SolrInputDocument();
            // The user id is the document id, so repeated reports from one user target the same
            // document.
            document.addField("id", userId);
            document.addField("time_l", sent);
            // The point is written as "lat,lon" text; latitude 10.5 and longitude 106.7 give
            // "10.5,106.7". The strings are used as given, without parsing.
            document.addField("geo_p", String.format("%s,%s", latitute, longitude));
            solrClient.add(core, document);
            // The arguments are waitFlush false, waitSearcher false and softCommit true, so the
            // call returns without waiting for a new searcher.
            solrClient.commit(core, false, false, true);
        }
    }

    /**
     * The coordinates travel as strings in the message map, and the sent time is taken at queue
     * time. The message is sent from this host on behalf of userId in organId.
     */
    public void queue(final String organId, final String userId, final String latitute, final String longitude) {
        final Map<String, String> addresses = new HashMap<>();
        addresses.put("lat", latitute);
        addresses.put("lon", longitude);
        final AckMessageImpl message
                = new AckMessageImpl(WebContext.INSTANCE.hostAddress(), userId,
                organId, addresses, System.currentTimeMillis());
        message.setMessageType(MessageType.Type.GEO);
        // An alias of "geography" is set on the message object, and the boolean flag is added to
        // the JSON separately, because matched reads the flag.
        message.setAlias(new TreeSet<>(Arrays.asList("geography")));
        final JSONObject json = JSONObject.fromObject(message);
        json.put("geography", true);
        queueMessage(json.toString());
    }

    @Override
    public final void messageDelivery(JSONObject message) {
        logger.debug("Message queue : {}", message);
        if (message != null) {
            // Delivery is skipped for a null message. Otherwise the JSON is rebuilt into the same
            // AckMessageImpl type that queue serialized.
            messageDelivery(JsonUtil.fromJson(message.toString(), AckMessageImpl.class));
        }
    }

    /**
     * Requires a non-empty sender and a message map holding both "lat" and "lon"; any other input
     * is silently ignored.
     */
    public void messageDelivery(AckMessageImpl message) {
        if (message != null
                && StringUtils.hasLength(message.getSender())
                && !CollectionUtils.isEmpty(message.getMessage())
                && message.getMessage().containsKey("lat")
                && message.getMessage().containsKey("lon")) {
            final String latitute = message.getMessage().get("lat"),
                    longitude = message.getMessage().get("lon");
            final GeoConfig geoCfg = cfgBO.loadByUser(message.getSender());
            logger.debug("Track user {} configure {}", message.getSender(), geoCfg);
            if (geoCfg != null) {
                GeoTrack track = new GeoTrack();
                track.setSource(geoCfg.getUuid());
                // A sent time of zero or less falls back to the current time for the track.
                // solrIndex still receives the raw sent value.
                if (message.getSent() > 0) {
                    track.setTime(message.getSent());
                } else {
                    track.setTime(System.currentTimeMillis());
                }
                // The coordinate strings are parsed to doubles only for the track; Solr receives
                // the original strings.
                track.setLatitude(XParamUtils.getDouble(latitute));
                track.setLongitude(XParamUtils.getDouble(longitude));
                // The track is stored before the Solr work, so a later Solr failure does not undo
                // it.
                trackBO.add(track);
            }
            SolrClient solrClient = null;
            try {
                solrClient = SolrManager.INSTANCE.client();
                if (solrClient != null) {
                    solrIndex(solrClient, message.getSender(), message.getSent(), latitute, longitude);
                    //geofilt
                    final SolrQuery solrQuery = new SolrQuery()
                            .setQuery("{!func}geodist()")
                            .setParam("fq", "notify_b:true AND enable_b:true AND {!geofilt}")
                            .setParam("sfield", "geo_p")
                            .setParam("pt", latitute + "," + longitude)
                            .setParam("d", config.geoDistance())
                            .setParam("fl", "*,score")
                            .setParam("sort", "score asc");
                    logger.debug("Query: {}", solrQuery);
                    // The query scores each firm document by geodist() from pt over geo_p. It
                    // keeps only documents with notify_b and enable_b true that lie inside the
                    // geofilt radius d, and sorts by ascending score, so the nearest come first.
                    final SolrDocumentList documents
                            = solrClient.query(config.geoFirm(), solrQuery).getResults();
                    // Maps document id to score. Only the key set is used afterwards, so duplicate
                    // ids collapse to one entry.
                    final Map<String, String> ids = new HashMap<>();
                    for (SolrDocument document : documents) {
                        ids.put(
                                XParamUtils.getString(document.get("id")),
                                XParamUtils.getString(document.get("score")));
                    }
                    if (ids.size() > 0) {
                        // Notification records are looked up by the firm ids found. The items are
                        // treated as GeoNotify without a checked cast.
                        final SearchDTO notifications = notifyBO.query(ids.keySet());
                        if (notifications != null
                                && notifications.getTotal() > 0) {
                            for (GeoNotify notify : (List<GeoNotify>) notifications.getItems()) {
                                // The same message object is reused for every notification. Type,
                                // alias, application and organization are overwritten on each
                                // pass, while sender, coordinates and sent time stay as received.
                                message.setMessageType(MessageType.Type.NOTIFY);
                                // Recipients are the notification's members, collected into a
                                // sorted set.
                                message.setAlias(new TreeSet(notify.getMembers()));
                                message.setApplication(WebContext.INSTANCE.cache().getApplication());
                                message.setOrganization(notify.getOrganId());
                                SiteProfileUtil.lotusProxy().messageSend(message);
                            }
                        }
                    }
                }
            } catch (Throwable thrown) {
                // Any failure from the client lookup, indexing, query, notification lookup or
                // sending is logged and swallowed. Notifications not yet sent are skipped.
                logger.warn("Geography search {} was fail.", config.geoFirm(), thrown);
            } finally {
                // Closes the client even on failure; closeQuietly does nothing when the client was
                // never obtained.
                IOUtils.closeQuietly(solrClient);
            }
        }
    }
}
