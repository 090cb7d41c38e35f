/*
 * Keeps a per-query-host pool of released ports in "prediction-queue-port".
 * QueryPredictionBO.serviceStop adds a port when it deletes an undeployed instance, and anyPort
 * hands one back to QueryPredictionBO.register.
 */
package com.inet.xportal.thesis.ai.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.thesis.model.QueryPortQueue;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "QueryPortQueueBO")
public class QueryPortQueueBO extends MagicContentBO<QueryPortQueue> implements BeanInitiateInvoke {

    @Inject
    protected QueryPortQueueBO(@ContentContext(context = "CloudThesis") final MagicContentBF bf) {
        super(bf, "prediction-queue-port");
    }

    /**
     * Takes any one pooled entry for the host and removes it so no other caller reuses that port;
     * 0 means the pool is empty.
     */
    public int anyPort(final String queryHost) {
        final QueryPortQueue qpq = super.load(new QueryImpl().field("queryHost").equal(queryHost));
        if (qpq != null) {
            super.remove(qpq.getUuid());
            return qpq.getPort();
        }
        return 0;
    }

    @Override
    protected Class<QueryPortQueue> getClassConvetor() {
        return QueryPortQueue.class;
    }

    @Override
    public void init() {
        ensureIndex("queryHost");
    }
}
