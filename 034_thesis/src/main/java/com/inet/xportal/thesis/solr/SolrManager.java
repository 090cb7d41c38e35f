/*
 * Singleton entry point for SolrCloud work. client builds a CloudSolrClient from ZooKeeper hosts
 * read lazily from CloudThesisConfig, and collection creates a collection only when it is not yet
 * listed. geoIndex, dictIndex and dictDelete write or remove documents. The ZooKeeper host string
 * and the live node count are cached in SolrInstanceCache and shared by all callers. Overloads
 * taking a collection name open their own client and close it, committing for dictIndex and
 * dictDelete; overloads taking a SolrClient leave closing to the caller.
 */
package com.inet.xportal.thesis.solr;

import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.cache.MemoryCacheManager;
import com.inet.xportal.web.context.WebContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.util.IOUtils;
import org.apache.solr.common.util.NamedList;

/**
 * <p>SolrManager</p>
 *
 */
public enum SolrManager {

    INSTANCE;

    // Cache solr http and cloud solution
    private final SolrInstanceCache instance;
    SolrManager() {
        instance = new SolrInstanceCache();
    }

    public SolrInstanceCache solr(){
        return instance;
    }
    
    /**
     * Fixed coordinate bounds in degrees: longitude from -180 to 180 and latitude from -90 to 90.
     */
    public double minLon() {
        return -180D;
    }
    
    public double maxLon() {
        return 180D;
    }
    
    public double minLat() {
        return -90D;
    }
    
    public double maxLat() {
        return 90D;
    }
    
    /**
     * Solr has manager collection data
     *
     */
    public class SolrInstanceCache extends MemoryCacheManager<String> {

        private String zookeeperHosts;

        private int nodeCount;
        /**
         * An empty host string and a node count of -1 mark values not yet looked up; client and
         * collection fill them in on first use.
         */
        private SolrInstanceCache() {
            super();
            zookeeperHosts = "";
            nodeCount = -1;
        }

    }

    public CloudSolrClient client() {
        // The config is consulted only while the cached host string is empty. If the config also
        // gives an empty value, every call repeats the lookup and returns null.
        if (!StringUtils.hasLength(solr().zookeeperHosts)) {
            CloudThesisConfig config = WebContext.INSTANCE.cache().getBean(CloudThesisConfig.class);
            solr().zookeeperHosts = config.zookeeperHosts();
        }

        if (StringUtils.hasLength(solr().zookeeperHosts)) {
            // Hosts are a comma-separated list, so h1:2181,h2:2181 becomes two ZooKeeper addresses
            // with no chroot. Each call builds a fresh client that the caller must close.
            return new CloudSolrClient.Builder(Arrays.asList(solr().zookeeperHosts.split(",")),
                    Optional.empty()).build();
        }
        return null;
    }

    public void collection(final String collection) throws SolrServerException, IOException {
        // An empty config name selects the createCollection form that takes no config name.
        collection(collection, "");
    }

    public void collection(final String collection, String config) throws SolrServerException, IOException {
        CloudSolrClient client = client();
        if (client != null) {
            try {
                collection(client, collection, config);
            }finally {
                IOUtils.closeQuietly(client);
            }
        }
    }

    public void collection(final SolrClient client, final String collection, String config) throws SolrServerException, IOException {
        if (client != null) {
            List<String> collections = CollectionAdminRequest.listCollections(client);
            // Nothing happens when the collection is already listed. Cluster status is fetched
            // only while the cached count is -1, and if the response has no cluster section the
            // count stays -1.
            if (CollectionUtils.isEmpty(collections) || !collections.contains(collection)) {
                if (solr().nodeCount < 0) {
                    NamedList<Object> status = client.request(new CollectionAdminRequest.ClusterStatus());
                    if (status != null && status.size() > 0) {
                        NamedList<Object> clusters = (NamedList<Object>) status.get("cluster");
                        if (clusters != null && clusters.size() > 0) {
                            List<String> nodes = (List<String>) clusters.get("live_nodes");
                            solr().nodeCount = nodes != null ? nodes.size() : 0;
                        }
                    }
                }

                // Create new cluster
                int replicas = solr().nodeCount > 1 ? 2 : 1;
                // Shards and replicas follow the cached node count. Three live nodes give 2 shards
                // with 2 replicas, one node gives 2 shards with 1 replica, and 0 or -1 gives 1
                // shard with 1 replica.
                CollectionAdminRequest.Create coll = StringUtils.hasLength(config) ? CollectionAdminRequest.createCollection(collection, config, solr().nodeCount > 0 ? 2 : 1, replicas)
                        : CollectionAdminRequest.createCollection(collection, solr().nodeCount > 0 ? 2 : 1, replicas);
                // Auto-add replicas is enabled, NRT replicas match the replica count computed
                // above, and the request is sent in its V2 form.
                coll.setAutoAddReplicas(true);
                coll.setMaxShardsPerNode(-1);
                coll.setNrtReplicas(replicas);
                client.request(coll.getV2Request());
            }
        }
    }

    /**
     * Implementation Location Index Collection
     * @param client
     * @param id
     * @param location
     * @param metadata
     */
    public void geoIndex(final SolrClient client, final String collection, final String id, final double[] location, final Map<String, Object> metadata) throws SolrServerException, IOException {
        if (client != null) {
            SolrInputDocument document = new SolrInputDocument();
            document.addField("id", id);
            // location must hold at least two values, written in order index 0 then index 1 with
            // six decimals. Locale.ROOT keeps the separator a dot, so {10.5, 106.7} becomes
            // 10.500000,106.700000.
            document.addField("geo_p", String.format(Locale.ROOT, "%.6f,%.6f", location[0], location[1]));
            if (!CollectionUtils.isEmpty(metadata)) {
                for (String key : metadata.keySet()) {
                    Object value = metadata.get(key);
                    // Null metadata values are skipped, and a null or empty map indexes only id
                    // and geo_p.
                    if (value != null) {
                        document.addField(key, value);
                    }
                }
            }
            client.add(collection, document);
            // Unlike the other overloads that take a client, this one commits right away.
            client.commit(collection);
        }
    }

    /**
     * Dictionary Index Collection
     * @param collection
     * @param id
     * @param metadata
     * @throws SolrServerException
     * @throws IOException
     */
    public void dictIndex(final String collection, final String id, final Map<String, Object> metadata) throws SolrServerException, IOException {
        CloudSolrClient client = client();
        if (client != null) {
            try {
                dictIndex(client, collection, id, metadata);
                client.commit(collection);
            }finally {
                IOUtils.closeQuietly(client);
            }
        }
    }

    public void dictIndex(final SolrClient client, final String collection, final String id, final Map<String, Object> metadata) throws SolrServerException, IOException {
        if (client != null) {
            SolrInputDocument document = new SolrInputDocument();
            document.addField("id", id);
            boolean defaultCat = true;
            // metadata must be non-null here. Null values are skipped, and each key passes through
            // fields before it is used as a field name.
            for (String key : metadata.keySet()) {
                Object value = metadata.get(key);
                if (value != null) {
                    // The default category CLOUD-MNGM is added only when no non-null value was
                    // given under the key cat.
                    defaultCat = defaultCat && !"cat".equals(key);
                    document.addField(fields(key), value);
                }
            }
            if (defaultCat) {
                document.addField("cat", "CLOUD-MNGM");
            }
            client.add(collection, document);
        }
    }

    /**
     * Remove a document id from a Solr collection
     * @param collection
     * @param id
     * @throws SolrServerException
     * @throws IOException
     */
    public void dictDelete(final String collection, final String id) throws SolrServerException, IOException {
        CloudSolrClient client = client();
        if (client != null) {
            try {
                dictDelete(client, collection, id);
                client.commit(collection);
            }finally {
                IOUtils.closeQuietly(client);
            }
        }
    }

    public void dictDelete(final SolrClient client, final String collection, final String id) throws SolrServerException, IOException {
        if (client != null) {
            // The deletion is not committed here; the overload that takes a collection name
            // commits after calling this.
            client.deleteById(collection, id);
        }
    }

    /**
     * Add a field string to be optional stored
     * @param field
     * @return
     */
    private static String fields(final String field) {
        // Only taxcode and invoiceNo get the _t suffix, so taxcode becomes taxcode_t and any other
        // name is returned unchanged.
        List<String> suffixedFields = Arrays.asList("taxcode", "invoiceNo");
        return suffixedFields.contains(field) ? field + "_t" : field;
    }

}
