/*
 * Deletes one actor mapping named by the "uuid" parameter. The uuid must be present, and
 * ActorMapBO.loadInContext must find it within the request's zone and context. Only then is the
 * record removed and its uuid returned in an IdentityDTO.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.model.ActorMapModel;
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
 * Removes the actor mapping "uuid" of the zone and context of the request parameters.
 */
public abstract class ActorMapDeleteDataservice extends DataServiceMarker {

    @Inject
    private ActorMapBO actorMapBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String uuid = XParamUtils.getString("uuid", params);
        if (!StringUtils.hasLength(uuid)) {
            action.getViolation().add(new ViolationDTO("UUID", "UUID", 1, "UUID_MISSED"));
            // An empty uuid stops the request before any lookup.
            throw new WebOSBOException("Bad request!");
        }
        // loadInContext returns null for a mapping of another zone or context. A mapping stored
        // under context "A" but requested with context "B" fails with ACTOR_MAP_NOT_FOUND and is
        // not removed.
        ActorMapModel model = actorMapBO.loadInContext(XParamUtils.getString("zone", params),
                XParamUtils.getString("context", params), uuid);
        if (model == null) {
            action.getViolation().add(new ViolationDTO("UUID", "UUID", 1, "ACTOR_MAP_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // The removal uses the uuid alone, so the zone and context check above is the only thing
        // that limits it.
        actorMapBO.remove(uuid);
        return new ObjectWebDataservice(new IdentityDTO(uuid));
    }
}
