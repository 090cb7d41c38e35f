/*
 * Keeps one record per server address in the "prediction-server" collection, saying whether that
 * server hosts events or serves a query host for this application. register and unregister look up
 * the record for the current host address, set or clear its role, and save it. update spreads a
 * community flag and brief to every server of a query host. The query methods list event servers,
 * query servers and distinct query host names, split by the community flag. QueryPredictionBO
 * calls queryCount to learn how many servers share a query host.
 */
package com.inet.xportal.thesis.ai.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.model.PredictionServer;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named(value = "PredictionServerBO")
public class PredictionServerBO extends MagicContentBO<PredictionServer> implements BeanInitiateInvoke {

    @Inject
    protected PredictionServerBO(@ContentContext(context = "CloudThesis") final MagicContentBF bf) {
        super(bf, "prediction-server");
    }

    public void register(final boolean eventHost) throws WebOSBOException {
        // Looks up the record for this machine's address; when none exists, a new one is added
        // below, so later calls update that same record.
        final PredictionServer server = super.load(new QueryImpl().field("serverIP").equal(WebContext.INSTANCE.hostAddress()));
        if (server == null) {
            final PredictionServer ps = new PredictionServer();
            ps.setServerIP(WebContext.INSTANCE.hostAddress());
            // An event host is always a community server; a new query host records the application
            // name from the web cache as its query host and starts as non-community.
            if (eventHost) {
                ps.setEventHost(true);
                ps.setCommunity(true);
            } else {
                ps.setQueryHost(WebContext.INSTANCE.cache().getApplication());
                ps.setCommunity(false);
            }
            super.add(ps);
        } else {
            // For an existing query host, only the query host name is refreshed and the community
            // value already stored is kept.
            if (eventHost) {
                server.setEventHost(true);
                server.setCommunity(true);
            } else {
                server.setQueryHost(WebContext.INSTANCE.cache().getApplication());
            }
            super.update(server.getUuid(), server);
        }
    }

    /**
     * Does nothing when this address was never registered; clearing queryHost to "" drops the
     * server from queryService, productionService and communityService, which skip empty names.
     */
    public void unregister(final boolean eventHost) throws WebOSBOException {
        final PredictionServer server = super.load(new QueryImpl().field("serverIP").equal(WebContext.INSTANCE.hostAddress()));
        if (server != null) {
            if (eventHost) {
                server.setEventHost(false);
            } else {
                server.setQueryHost("");
            }
            super.update(server.getUuid(), server);
        }
    }

    /**
     * Update prediction event process which connect to this query
     *
     * @param server
     * @param community
     * @param brief     query name
     * @throws WebOSBOException
     */
    public void update(final PredictionServer server, final boolean community, final String brief) throws WebOSBOException {
        // With a query host, one bulk update writes community and brief to every record sharing
        // that host, not just the one passed in; an event host without a query host is saved alone
        // and always becomes community, whatever the argument says.
        if (StringUtils.hasLength(server.getQueryHost())) {
            final Query query = new QueryImpl().field("queryHost").equal(server.getQueryHost());
            super.update((UpdateImpl) new UpdateImpl().set("community", community).set("brief", brief), (QueryImpl) query);
        } else if (server.isEventHost()) {
            server.setCommunity(true);
            server.setBrief(brief);
            super.update(server.getUuid(), server);
        }
    }

    public SearchDTO<PredictionServer> eventServer() throws WebOSBOException {
        return super.query(new QueryImpl().field("eventHost").equal(true));
    }

    /**
     * @param queryHost
     * @return server query OR community service
     * @throws WebOSBOException
     */
    public SearchDTO<PredictionServer> queryServer(final String queryHost) throws WebOSBOException {
        // A null or empty queryHost lists every server that is not an event host instead of one
        // query host's servers.
        final Query query = new QueryImpl();
        if (StringUtils.hasLength(queryHost)) {
            query.field("queryHost").equal(queryHost);
        } else {
            query.field("eventHost").equal(false);
        }
        return super.query((QueryImpl) query);
    }

    /**
     * Counts the servers registered for a query host; QueryPredictionBO.serviceStart compares its
     * host list against this count before it marks an instance deployed.
     */
    public int queryCount(String queryHost) throws WebOSBOException {
        return (int) super.count(new QueryImpl().field("queryHost").equal(queryHost));
    }

    /**
     * Returns each non-empty query host name once; the next two methods narrow the same list to
     * community false or community true.
     */
    public List<String> queryService() throws WebOSBOException {
        return super.distinct("queryHost", new QueryImpl().field("queryHost").notEqual(""));
    }

    public List<String> productionService() throws WebOSBOException {
        return super.distinct("queryHost", new QueryImpl().field("queryHost").notEqual("").field("community").equal(false));
    }

    public List<String> communityService() throws WebOSBOException {
        return super.distinct("queryHost", new QueryImpl().field("queryHost").notEqual("").field("community").equal(true));
    }

    @Override
    public void init() {
        // These indexes match the field combinations that the lookups in this class filter on.
        ensureIndex("eventHost");
        ensureIndex("queryHost");
        ensureIndex("queryHost,community");
        ensureIndex("serverIP");
        ensureIndex("serverIP,eventHost");
        ensureIndex("serverIP,queryHost");
    }

    @Override
    protected Class<PredictionServer> getClassConvetor() {
        return PredictionServer.class;
    }
}
