/*
 * Deletes one redirect mapping by the id in the request model. It returns the removed mapping, or
 * an empty model when nothing matched.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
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

import net.sf.json.JSONObject;

/**
 * This is a remove web data service class.
 * <p>Class name: RedirectMapRemoveDataservice</p>
 * <p>Description: Redirect remove service</p>
 */
@Named("redirectmapdelete")
@XPortalDataService(roles = { "$firm_admin" }, systemLog = true, description = "Redirect Page service")
@XPortalPageRequest(uri = "system/redirect/delete", transaction = true, result = "json-xstream")
public class RedirectMapRemoveDataservice extends DataServiceMarker {

    @Inject
    private RedirectMapBO redirectBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// Get model to delete
		UUIDModel object = action.getModel(UUIDModel.class);
		// The id comes from a UUIDModel bound from the request.
		RedirectMapModel redirect = redirectBO.loadById(object.getId());
    	if (redirect == null) {
    		// An unknown id removes nothing and raises no error. An empty model is returned
    		// instead.
    		redirect = new RedirectMapModel();
    	}
    	else {
    		// Remove the object
    		redirectBO.remove(redirect);
    	}
    	return new ObjectWebDataservice(redirect);
	}
	
    @Override
	protected JSONObject systemLogBuilder(Object response) {
	    // service never returns null, so the log always holds the JSON of the returned mapping.
	    return response != null ? JSONObject.fromObject(response) : super.systemLogBuilder(response);
	}
}
