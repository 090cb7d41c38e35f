/*
 * Tracks vertx server records in the "unified-vertx-server" collection of the UnifiedPushContext
 * store and finds those whose status is not RUNNING.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.VertxServer;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("VertxServerBO")
public class VertxServerBO extends MagicContentBO<VertxServer> implements BeanInitiateInvoke {

    @Inject
    protected VertxServerBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
        super(bf, "unified-vertx-server");
    }

    public SearchDTO<VertxServer> stopped() throws WebOSBOException {
        // Any status value other than exactly RUNNING is returned, not only an explicit stopped
        // one.
        Query query = new QueryImpl().field("status").notEqual("RUNNING");
        return query((QueryImpl) query);
    }

    @Override
    public void init() {
        this.ensureIndex("name,port");
        // The status index backs stopped().
        this.ensureIndex("status");
    }

    @Override
    protected Class<VertxServer> getClassConvetor() {
        return VertxServer.class;
    }
}
