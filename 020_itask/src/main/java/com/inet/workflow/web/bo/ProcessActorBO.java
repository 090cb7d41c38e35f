package com.inet.workflow.web.bo;

import com.inet.workflow.web.model.ProcessActorModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * The actors allowed to start each process graph, per zone and firm context (ProcessActorModel).
 */
@Named("WorkflowProcessActorBO")
public class ProcessActorBO extends MagicContentBO<ProcessActorModel> {

    @Inject
    protected ProcessActorBO(MagicContentBF contentBF) {
        super(contentBF, "workflow-process-actor");
    }

    /**
     * The graph process IDs that have actors in the zone and context.
     */
    public List<String> processIDByContext(String zone, String context) throws WebOSBOException {
        QueryImpl<JSONDB> query = new QueryImpl<JSONDB>();
        query.field("zone").equal(zone);
        query.field("context").equal(context);
        return super.distinct("graphProcessUUID", query);
    }

    /**
     * True when one of the actors the user is mapped to in the zone and context may start the graph.
     */
    public boolean enabled(String zone, String context, String graphID, String username) throws WebOSBOException {
        List<String> actors = WebContext.INSTANCE.cache().getBean(ActorMapBO.class).actorByUsername(zone, context, username);
        if (CollectionUtils.isEmpty(actors)) {
            return false;
        }
        QueryImpl<JSONDB> query = new QueryImpl<JSONDB>();
        query.field("zone").equal(zone);
        query.field("context").equal(context);
        query.field("graphProcessUUID").equal(graphID);
        query.field("actor").in(actors);
        return super.count(query) > 0;
    }

    /**
     * Allows the actor to start the graph in the zone and context; an existing assignment is kept
     * and its uuid returned.
     */
    public String assign(ProcessActorModel model) throws WebOSBOException {
        QueryImpl<JSONDB> query = actorQuery(model.getZone(), model.getContext(), model.getGraphProcessUUID(), model.getActor());
        ProcessActorModel existed = super.load(query);
        if (existed != null) {
            return existed.getUuid();
        }
        return super.add(model);
    }

    /**
     * Takes from the actor the right to start the graph in the zone and context.
     */
    public void unassign(String zone, String context, String graphID, String actor) throws WebOSBOException {
        super.remove(actorQuery(zone, context, graphID, actor));
    }

    private static QueryImpl<JSONDB> actorQuery(String zone, String context, String graphID, String actor) {
        QueryImpl<JSONDB> query = new QueryImpl<JSONDB>();
        query.field("zone").equal(zone);
        query.field("context").equal(context);
        query.field("graphProcessUUID").equal(graphID);
        query.field("actor").equal(actor);
        return query;
    }

    @Override
    protected Class<ProcessActorModel> getClassConvetor() {
        return ProcessActorModel.class;
    }
}
