/*
 * Stands in for the workflow engine's data service "cloudwflprocessdetach" (the engine is a separate product module,
 * not in this tree): takes the process "graph" out of the request's zone and context by removing the actors allowed
 * to start it there from the program's own store ("workflow-process-actor").
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudwflprocessdetach")
@XPortalDataService(description = "Workflow graph service")
public class ProcessDetachStandIn extends DataServiceMarker {

    @Inject
    private ProcessActorBO actorBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String graph = XParamUtils.getString("graph", params);
        QueryImpl<JSONDB> query = new QueryImpl<JSONDB>();
        query.field("zone").equal(XParamUtils.getString("zone", params));
        query.field("context").equal(XParamUtils.getString("context", params));
        query.field("graphProcessUUID").equal(graph);
        actorBO.remove(query);
        return new ObjectWebDataservice(new IdentityDTO(graph));
    }
}
