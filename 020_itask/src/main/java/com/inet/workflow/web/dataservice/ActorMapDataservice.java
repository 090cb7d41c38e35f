/*
 * Lists actor mappings for a request by passing the "zone", "context" and "actor" parameters
 * straight to ActorMapBO.queryByContext and wrapping the search result for the response.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

/**
 * Lists the actor mappings of the zone and context of the request parameters, of one "actor"
 * when given.
 */
public abstract class ActorMapDataservice extends DataServiceMarker {

    @Inject
    private ActorMapBO actorMapBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // No parameter is checked here. A null or empty actor drops the actor filter in
        // queryByContext, so actor="" lists every mapping of that zone and context.
        return new ObjectWebDataservice(actorMapBO.queryByContext(XParamUtils.getString("zone", params),
                XParamUtils.getString("context", params), XParamUtils.getString("actor", params)));
    }
}
