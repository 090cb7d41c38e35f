/*
 * Saves a redirect mapping built from the request model. It requires a non-empty target path, sets
 * the site to the current web context and the overried flag to true, and passes the model to the
 * business object's add method. The stored model is returned.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * This is a create or update web data service class.
 * <p>Class name: RedirectMapUpdateDataservice</p>
 * <p>Description: Redirect create or update service</p>
 */
@Named("redirectmapupdate")
@XPortalDataService(roles = { "$firm_admin" }, systemLog = true, description = "Redirect Page service")
@XPortalPageRequest(uri = "system/redirect/update", transaction = true, result = "json-xstream")
public class RedirectMapUpdateDataservice extends DataServiceMarker {

    @Inject
    private RedirectMapBO redirectBO;

    @Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

		// Get data to copy
		RedirectMapModel newObject = action.getModel(RedirectMapModel.class);
    	
    	// Check target path
		if (!StringUtils.hasLength(newObject.getTopath())) {
			// Without a target path the request fails and nothing is stored. The source path is
			// not checked here.
			throw new WebOSBOException("Bad request!");
		}
		
		// The site is taken from the server's web context and replaces any value sent by the
		// client.
		newObject.setSite(WebContext.INSTANCE.cache().getWebContext());
		// Every mapping saved here gets the flag set to true. RedirectURLDataservice passes this
		// flag on in each LinkPath.
		newObject.setOverried(true);
		// add is called on every request, whether or not the model carries an id.
		redirectBO.add(newObject);
    	
		return new ObjectWebDataservice(newObject);
	}
	
    @Override
	protected JSONObject systemLogBuilder(Object response) {
	    // The response is never null here, so the log holds the JSON of the saved mapping.
	    return response != null ? JSONObject.fromObject(response) : super.systemLogBuilder(response);
	}
}
