/*
 * Manages application server clusters in "cloudms-datacenter-appserver". Each cluster is keyed by
 * alias and carries a status, embedded vmmachines and policies. Most lookups accept only RUNNING
 * clusters, and list and autoUpdate reads leave the vmmachines array out of the result. autoUpdate
 * finds a running cluster by one machine's tcpIP and uses MongoDB's positional operator to mark
 * just that machine running with auto update cleared.
 */
package com.inet.xportal.module.datacenter.bo;

import com.inet.xportal.module.web.data.MachineStatus;
import com.inet.xportal.module.web.data.RestrictValue;
import com.inet.xportal.module.web.data.VMMachine;
import com.inet.xportal.module.web.model.ApplicationCluster;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.bson.Document;

@Named("ApplicationClusterBO")
public class ApplicationClusterBO extends MagicContentBO<ApplicationCluster> implements BeanInitiateInvoke {

    public SearchDTO<ApplicationCluster> findByZone(String zone, int offset, int limit) throws WebOSBOException {
        return findByZone(zone, null, offset, limit);
    }

    /**
     * Zone and status filter only when non-empty. Here the offset is applied only when positive,
     * and a limit of 0 or below means no limit. Returned clusters do not include vmmachines.
     */
    public SearchDTO<ApplicationCluster> findByZone(String zone, String status, int offset, int limit) throws WebOSBOException {
        Query query = new QueryImpl().retrievedFields(false, "vmmachines");
        if (StringUtils.hasLength(zone)) {
            query.field("zone").equal(zone);
        }
        if (StringUtils.hasLength(status)) {
            query.field("status").equal(status);
        }
        if (offset > 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query((QueryImpl) query);
    }

    /**
     * state is optional; null or empty matches a cluster in any status.
     */
    public ApplicationCluster loadByName(String name, String state) throws WebOSBOException {
        Query query = new QueryImpl().field("alias").equal(name);
        if (StringUtils.hasLength(state)) {
            query.field("status").equal(state);
        }
        return load((QueryImpl) query);
    }

    public String homeIndex(String alias) throws WebOSBOException {
        return homeIndex(alias, "");
    }

    /**
     * Returns "" when no RUNNING cluster has this alias, and an empty site becomes "smartcloud".
     * With a home path set, the URI is built from homeIndex, site and homePath; otherwise
     * homeIndex is returned as stored.
     */
    public String homeIndex(String alias, String site) throws WebOSBOException {
        Query query = new QueryImpl().field("alias").equal(alias);
        query.field("status").equal(MachineStatus.RUNNING.name());
        ApplicationCluster data = load((QueryImpl) query);
        if (data != null) {
            if (!StringUtils.hasLength(site)) {
                site = "smartcloud";
            }
            if (StringUtils.hasLength(data.getHomePath())) {
                return PageUtil.uriBuilder(data.getHomeIndex(), site, data.getHomePath());
            }
            return data.getHomeIndex();
        }
        return "";
    }

    /**
     * Matches a running cluster holding a machine whose tcpIP equals target with autoUpdate true;
     * alias narrows the match only when given. The same query drives the update, so "$" points at
     * the machine matched by $elemMatch. Afterwards that machine has autoUpdate false, and a
     * repeat call for it finds nothing. The returned cluster was loaded before the update and
     * without vmmachines. Null means no match and no update.
     */
    public ApplicationCluster autoUpdate(String alias, String target) throws WebOSBOException {
        Query query = new QueryImpl()
                .field("status").equal(MachineStatus.RUNNING.name())
                .filter("vmmachines", new Document("$elemMatch", new Document("tcpIP", target).append("autoUpdate", true)))
                .retrievedFields(false, "vmmachines");
        if (StringUtils.hasLength(alias)) {
            query.field("alias").equal(alias);
        }
        ApplicationCluster cluster = load((QueryImpl) query);
        if (cluster != null) {
            UpdateImpl update = (UpdateImpl) new UpdateImpl()
                    .set("vmmachines.$.status", MachineStatus.RUNNING.name())
                    .set("vmmachines.$.autoUpdate", false);
            super.update(update, (QueryImpl) query);
        }
        return cluster;
    }

    public ApplicationCluster loadByName(String name) throws WebOSBOException {
        return this.loadByName(name, null);
    }

    @Override
    public String add(ApplicationCluster data) throws WebOSBOException {
        // The alias check ignores status, so an existing cluster's uuid is returned unchanged. New
        // clusters without a status are stored as STOPPED.
        ApplicationCluster application = loadByName(data.getAlias());
        if (application != null) {
            return application.getUuid();
        }
        if (!StringUtils.hasLength(data.getStatus())) {
            data.setStatus(MachineStatus.STOPPED.name());
        }
        return super.add(data);
    }

    /**
     * Counts clusters with this alias in any status.
     */
    public boolean existName(String name) throws WebOSBOException {
        return super.count(new QueryImpl().field("alias").equal(name)) > 0;
    }

    /**
     * Reads the distinct policies of the running cluster with this alias, converted to
     * RestrictValue.
     */
    public List<RestrictValue> policies(String name) throws WebOSBOException {
        Query query = new QueryImpl()
                .field("alias").equal(name)
                .field("status").equal(MachineStatus.RUNNING.name());
        return distinct("policies", RestrictValue.class, (QueryImpl) query);
    }

    /**
     * Reads the distinct dnsPrefetch strings of the running cluster with this alias.
     */
    public List<String> dnsPrefetch(String name) throws WebOSBOException {
        Query query = new QueryImpl()
                .field("alias").equal(name)
                .field("status").equal(MachineStatus.RUNNING.name());
        return distinct("dnsPrefetch", (QueryImpl) query);
    }

    /**
     * Tells the inherited conversion that vmmachines holds VMMachine entries and policies holds
     * RestrictValue entries.
     */
    private static final Map<String, Class<?>> children = new HashMap<String, Class<?>>();

    static {
        children.put("vmmachines", VMMachine.class);
        children.put("policies", RestrictValue.class);
    }

    @Inject
    protected ApplicationClusterBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "cloudms-datacenter-appserver");
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }

    @Override
    protected Class<ApplicationCluster> getClassConvetor() {
        return ApplicationCluster.class;
    }

    /**
     * The indexes cover alias and status lookups, the vmmachines match used by autoUpdate, and
     * zone and status listing.
     */
    @Override
    public void init() {
        ensureIndex("alias");
        ensureIndex("alias,status");
        ensureIndex("status,vmmachines");
        ensureIndex("status,vmmachines,alias");
        ensureIndex("alias,status,policies");
        ensureIndex("zone,status");
        ensureIndex("zone,status,alias");
        ensureIndex("applicationID,zone,status");
    }
}
