package com.inet.workflow.web.bo;

import com.inet.workflow.web.model.ActorMapModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The users mapped to each workflow actor, per zone and firm context (ActorMapModel).
 */
@Named("WorkflowActorMapBO")
public class ActorMapBO extends MagicContentBO<ActorMapModel> {

    @Inject
    protected ActorMapBO(MagicContentBF contentBF) {
        super(contentBF, "workflow-actor-map");
    }

    /**
     * Maps the user to the actor; an existing mapping is kept and its uuid returned.
     */
    public String add(ActorMapModel model) throws WebOSBOException {
        QueryImpl<JSONDB> query = contextQuery(model.getZone(), model.getContext());
        query.field("actor").equal(model.getActor());
        query.field("username").equal(model.getUsername());
        ActorMapModel existed = super.load(query);
        if (existed != null) {
            return existed.getUuid();
        }
        return super.add(model);
    }

    /**
     * The mappings of the zone and context, of one actor when actor is given.
     */
    public SearchDTO<ActorMapModel> queryByContext(String zone, String context, String actor) throws WebOSBOException {
        QueryImpl<JSONDB> query = contextQuery(zone, context);
        if (actor != null && !actor.isEmpty()) {
            query.field("actor").equal(actor);
        }
        return super.query(query);
    }

    public SearchDTO<ActorMapModel> queryByUsername(String zone, String context, String username) throws WebOSBOException {
        QueryImpl<JSONDB> query = contextQuery(zone, context);
        query.field("username").equal(username);
        return super.query(query);
    }

    /**
     * The actors the user is mapped to in the zone and context, each once.
     */
    public List<String> actorByUsername(String zone, String context, String username) throws WebOSBOException {
        QueryImpl<JSONDB> query = contextQuery(zone, context);
        query.field("username").equal(username);
        return super.distinct("actor", query);
    }

    /**
     * The actors the current user is mapped to in the zone and context.
     */
    public List<String> actorsInContext(String zone, String context) throws WebOSBOException {
        return actorByUsername(zone, context, SecurityUtil.getPrincipal());
    }

    /**
     * The mapping of the zone and context with this uuid, or null.
     */
    public ActorMapModel loadInContext(String zone, String context, String uuid) throws WebOSBOException {
        ActorMapModel model = super.load(uuid);
        if (model == null || !equal(zone, model.getZone()) || !equal(context, model.getContext())) {
            return null;
        }
        return model;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static QueryImpl<JSONDB> contextQuery(String zone, String context) {
        QueryImpl<JSONDB> query = new QueryImpl<JSONDB>();
        query.field("zone").equal(zone);
        query.field("context").equal(context);
        return query;
    }

    @Override
    protected Class<ActorMapModel> getClassConvetor() {
        return ActorMapModel.class;
    }
}
