/*
 * Tracks prediction service instances in "prediction-query", one record per templateId, instanceId
 * and queryHost, each with a port, a creation time, a deployed timestamp and a list of host
 * addresses running it. register assigns the port, taking it first from QueryPortQueueBO.
 * serviceStart adds a host and stamps deployed once as many hosts run the instance as
 * PredictionServerBO counts for that query host. serviceStop removes hosts and can delete a
 * never-deployed record, returning its port to the pool. serviceByName resolves a service name to
 * its deployed record through a timestamp cached in AIManager.
 */
package com.inet.xportal.thesis.ai.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.cache.AIManager;
import com.inet.xportal.thesis.model.QueryPortQueue;
import com.inet.xportal.thesis.model.QueryPrediction;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "QueryPredictionBO")
public class QueryPredictionBO extends MagicContentBO<QueryPrediction> implements BeanInitiateInvoke {

    @Inject
    private QueryPortQueueBO queuePortBO;
    @Inject
    private PredictionServerBO serverBO;
    /**
     * Read from the web cache when the object is built, not injected; it gives the start port and
     * the portAIReserved adjustment that register uses.
     */
    private final CloudThesisConfig configBO = WebContext.INSTANCE.cache().getBean(CloudThesisConfig.class);

    @Inject
    protected QueryPredictionBO(@ContentContext(context = "CloudThesis") final MagicContentBF bf) {
        super(bf, "prediction-query");
    }

    /**
     * The three fields together identify one instance, so register can look it up and run again
     * without making a duplicate.
     */
    public QueryPrediction loadByInstanceId(final String templateId, final String instanceId, final String queryHost) {
        return super.load(new QueryImpl().field("templateId").equal(templateId).field("instanceId").equal(instanceId).field("queryHost").equal(queryHost));
    }

    public boolean existed(final String templateId, final String instanceId, final String queryHost) {
        return super.count(new QueryImpl().field("templateId").equal(templateId).field("instanceId").equal(instanceId).field("queryHost").equal(queryHost)) > 0;
    }

    /**
     * Same lookup as loadByInstanceId, but the record must also match the given host address.
     */
    public QueryPrediction loadRunning(final String templateId, final String instanceId, final String queryHost, final String hostAddress) {
        return super.load(new QueryImpl().field("templateId").equal(templateId).field("instanceId").equal(instanceId).field("queryHost").equal(queryHost)
                .field("hostAddress").equal(hostAddress));
    }

    /**
     * An existing record is returned unchanged, including its name and port. A new record starts
     * with deployed 0 ("not deployed"). Its port comes from the reuse queue as is, else the highest
     * port for this query host plus 1, else the configured start, through portAIReserved; for
     * example, a highest port of 9005 gives portAIReserved(9006).
     */
    public QueryPrediction register(final String templateId, final String instanceId, final String queryHost, final String name) {
        QueryPrediction query = loadByInstanceId(templateId, instanceId, queryHost);
        if (query == null) {
            query = new QueryPrediction();
            query.setInstanceId(instanceId);
            query.setTemplateId(templateId);
            query.setQueryHost(queryHost);
            query.setCreated(System.currentTimeMillis());
            query.setDeployed(0L);
            query.setName(name);
            int port = queuePortBO.anyPort(queryHost);
            // A result of 0 or less means no port for this query host was waiting in the pool.
            if (port <= 0) {
                port = lastPort(queryHost);
                // lastPort returns 0 when this query host has no records yet, so the configured
                // start port is used.
                port = port <= 0 ? configBO.portAIStart() : port + 1;
            }
            query.setPort(configBO.portAIReserved(port));
            // The id returned by add is stored on the object, so callers can use getUuid on a
            // record that was just created.
            query.setUuid(super.add(query));
        }
        return query;
    }

    public int lastPort(final String queryHost) {
        // Sorts by port from highest to lowest and keeps only the first record, so this is the
        // highest port used by the query host, or 0 if it has none.
        final SearchDTO<QueryPrediction> sdto = super.query((QueryImpl) new QueryImpl().field("queryHost").equal(queryHost).offset(0).limit(1).order("-port"));
        if (sdto != null && sdto.getTotal() > 0) {
            return sdto.getItems().get(0).getPort();
        }
        return 0;
    }

    public SearchDTO<QueryPrediction> serviceRunning(final String queryHost, final String community) {
        return super.query((QueryImpl) new QueryImpl().field("queryHost").equal(queryHost).field("hostAddress").equal(community)
                .retrievedFields(false, "hostAddress"));
    }

    public SearchDTO<QueryPrediction> serviceWaiting(final String queryHost, final String community) {
        // The complement of serviceRunning: records of the query host whose hostAddress does not
        // match this host.
        return super.query(new QueryImpl().field("queryHost").equal(queryHost).field("hostAddress").notEqual(community));
    }

    /**
     * A bulk removal of one host from every record of the query host; unlike the four-argument
     * overload, it never deletes records, frees ports or changes deployed.
     */
    public void serviceStop(final String queryHost, final String community) {
        final Query query = new QueryImpl().field("queryHost").equal(queryHost).field("hostAddress").equal(community);
        super.update((UpdateImpl) new UpdateImpl().removeAll("hostAddress", community), (QueryImpl) query);
    }

    /**
     * The same bulk removal, limited to the records of one template.
     */
    public void serviceStop(final String templateId, final String queryHost, final String community) {
        final Query query = new QueryImpl().field("templateId").equal(templateId).field("queryHost").equal(queryHost).field("hostAddress").equal(community);
        super.update((UpdateImpl) new UpdateImpl().removeAll("hostAddress", community), (QueryImpl) query);
    }

    public void serviceStop(final String templateId, final String instanceId, final String queryHost, final String community) {
        QueryPrediction query = super.load(new QueryImpl().field("templateId").equal(templateId).field("instanceId").equal(instanceId).field("hostAddress").equal(community)
                .field("queryHost").equal(queryHost));
        if (query != null) {
            query.getHostAddress().remove(community);
            // Only a record still at deployed 0 from register, with no host left, is deleted; its
            // port goes to the pool, so the next register call for this query host gets that same
            // port through anyPort.
            if (query.getDeployed() <= 0 && query.getHostAddress().isEmpty()) {
                super.remove(query.getUuid());
                final QueryPortQueue qpq = new QueryPortQueue();
                qpq.setPort(query.getPort());
                qpq.setQueryHost(query.getQueryHost());
                queuePortBO.add(qpq);
            } else {
                super.update(query.getUuid(), query);
            }
        }
    }

    public void serviceStart(final String templateId, final String instanceId, final String queryHost, final String community) {
        final Query query = new QueryImpl().field("templateId").equal(templateId).field("instanceId").equal(instanceId).field("queryHost").equal(queryHost);
        // The host is added in the store first, so the record loaded next already counts it.
        super.update((UpdateImpl) new UpdateImpl().add("hostAddress", community), (QueryImpl) query);
        final QueryPrediction queryService = super.load((QueryImpl) query);
        // With 3 servers registered for the query host, the third host to start the instance sets
        // deployed to the current time; later calls also restamp it, because the count stays at or
        // above 3.
        if (queryService.getHostAddress().size() >= serverBO.queryCount(queryHost)) {
            queryService.setDeployed(System.currentTimeMillis());
            super.update(queryService.getUuid(), queryService);
        }
    }

    /**
     * uuid here is a deployed timestamp, not a record id. If it is 0 or less, the value cached in
     * AIManager under serviceName is used. If that is still 0 or less, or the cached value matches
     * no record, the newest deployed record is loaded and its timestamp is cached. Returns null when
     * nothing is deployed.
     */
    public QueryPrediction serviceByName(final String queryHost, final String serviceName, long uuid) {
        Query query = new QueryImpl().field("queryHost").equal(queryHost).field("name").equal(serviceName);
        boolean cached = false;
        // Remembers whether uuid came from the cache: an explicit timestamp that matches no record
        // returns null at once, and only a cached one falls through to the newest deployed record.
        if (uuid <= 0 && AIManager.INSTANCE.query().contains(serviceName)) {
            uuid = AIManager.INSTANCE.query().getItem(serviceName);
            cached = true;
        }
        if (uuid > 0){
            final QueryPrediction found = super.load(new QueryImpl().field("queryHost").equal(queryHost).field("name").equal(serviceName)
                    .field("deployed").equal(uuid));
            if (found != null || !cached) {
                return found;
            }
        }
        // Reuses the name query with deployed above 0, newest first, keeping only one record.
        query.field("deployed").greaterThan(0)
                .order("-deployed")
                .offset(0)
                .limit(1);
        SearchDTO<QueryPrediction> qps = super.query((QueryImpl) query);
        if (qps != null && qps.getTotal() > 0) {
            // Caching the timestamp lets later calls with uuid 0 go straight to this record
            // through the exact match above.
            AIManager.INSTANCE.query().setItem(serviceName, qps.getItems().get(0).getDeployed());
            return qps.getItems().get(0);
        }
        return null;
    }

    @Override
    public void init() {
        // The indexes match the field sets used by the lookups, stops and name resolution above.
        ensureIndex("port,queryHost");
        ensureIndex("hostAddress,queryHost");
        ensureIndex("templateId,queryHost,hostAddress");
        ensureIndex("templateId,instanceId,queryHost");
        ensureIndex("templateId,instanceId,queryHost,hostAddress");
        ensureIndex("name,queryHost,deployed");
    }

    @Override
    protected Class<QueryPrediction> getClassConvetor() {
        return QueryPrediction.class;
    }
}
