/*
 * Withdraws an actor's right to start a process graph. The "graph" and "actor" parameters are each
 * checked and reported, and the request fails if either is missing. Otherwise
 * ProcessActorBO.unassign removes by query whatever matches zone, context, graph and actor, and
 * the graph id is echoed back.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 * Takes from the actor ("actor") the right to start the process graph ("graph") in the zone and
 * context of the request parameters.
 */
public abstract class ProcessActorDeleteDataservice extends DataServiceMarker {

    @Inject
    private ProcessActorBO processActorBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String graph = XParamUtils.getString("graph", params);
        String actor = XParamUtils.getString("actor", params);
        if (!StringUtils.hasLength(graph)) {
            action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_ID_MISSED"));
        }
        if (!StringUtils.hasLength(actor)) {
            action.getViolation().add(new ViolationDTO("ACTOR", "ACTOR", 1, "ACTOR_MISSED"));
        }
        // Both violations are recorded first, so one response can report GRAPH_ID_MISSED and
        // ACTOR_MISSED together.
        if (!StringUtils.hasLength(graph) || !StringUtils.hasLength(actor)) {
            throw new WebOSBOException("Bad request!");
        }
        // Zone and context are passed unchecked and take part in the match. No existence check is
        // made before the removal.
        processActorBO.unassign(XParamUtils.getString("zone", params), XParamUtils.getString("context", params), graph, actor);
        // The response carries the graph id rather than an assignment uuid, because the removal
        // works by query, not by record.
        return new ObjectWebDataservice(new IdentityDTO(graph));
    }
}
