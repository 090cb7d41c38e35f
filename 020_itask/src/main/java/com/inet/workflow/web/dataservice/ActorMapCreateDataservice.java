/*
 * Maps a user to a workflow actor for one request. The "actor" and "username" parameters are each
 * checked, and each missing one adds its own violation, before the request fails once. A valid
 * request builds an ActorMapModel with the request's zone and context and passes it to
 * ActorMapBO.add, whose duplicate check decides which uuid is returned.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.model.ActorMapModel;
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
 * Maps a user ("username") to a workflow actor ("actor") in the zone and context of the request
 * parameters; returns the mapping.
 */
public abstract class ActorMapCreateDataservice extends DataServiceMarker {

    @Inject
    private ActorMapBO actorMapBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String actor = XParamUtils.getString("actor", params);
        String username = XParamUtils.getString("username", params);
        if (!StringUtils.hasLength(actor)) {
            action.getViolation().add(new ViolationDTO("ACTOR", "ACTOR", 1, "ACTOR_MISSED"));
        }
        if (!StringUtils.hasLength(username)) {
            action.getViolation().add(new ViolationDTO("USERNAME", "USERNAME", 1, "USERNAME_MISSED"));
        }
        // Both checks run before the throw, so a request missing both parameters reports
        // ACTOR_MISSED and USERNAME_MISSED together, not only the first.
        if (!StringUtils.hasLength(actor) || !StringUtils.hasLength(username)) {
            throw new WebOSBOException("Bad request!");
        }
        ActorMapModel model = new ActorMapModel();
        // Zone and context are not checked; they go into the model as read and become part of the
        // duplicate lookup in ActorMapBO.add.
        model.setZone(XParamUtils.getString("zone", params));
        model.setContext(XParamUtils.getString("context", params));
        model.setActor(actor);
        model.setUsername(username);
        // If this actor and user are already mapped in the same zone and context, add returns that
        // record's uuid and stores nothing, so repeating the request yields the same uuid.
        model.setUuid(actorMapBO.add(model));
        return new ObjectWebDataservice(model);
    }
}
