/*
 * Answers system/less/load for firm admins by reading a UUIDModel from the action and returning
 * what LessBO.load gives for its id, wrapped in an ObjectWebDataservice.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.LessBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("lessload")
@XPortalDataService(roles = "$firm_admin", description = "Less service")
@XPortalPageRequest(uri = "system/less/load", result = "json-xstream")
public class LessLoadDataservice extends DataServiceMarker {
    @Inject
    private LessBO lessBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The id comes from the model bound to the action, not from params; whatever load returns
        // for it, including null, is passed through without a check.
        UUIDModel uuid = action.getModel(UUIDModel.class);
        return new ObjectWebDataservice(this.lessBO.load(uuid.getId()));
    }
    
}
