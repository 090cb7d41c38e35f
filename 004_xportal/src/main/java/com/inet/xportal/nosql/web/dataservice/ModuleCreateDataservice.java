/*
 * Creates a module from the bound ModuleDataModel through the site's profile handler. It returns
 * the model with its new uuid, or null when no model is bound.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.model.ModuleDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultModuleProfileHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * The Class ModuleCreateDataservice.
 */
@XPortalDataService(roles = "$firm_admin", description = "Module create service")
@XPortalPageRequest(uri = "system/module/create", result = "json-xstream", transaction = true)
@Named("modulecreate")
public class ModuleCreateDataservice extends DataServiceMarker {

	/* (non-Javadoc)
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> invoker) throws WebOSBOException {
		ModuleDataModel module = action.getModel(ModuleDataModel.class);
		if (module != null) {
			// The cast expects the configured profile handler to be a DefaultModuleProfileHandler;
			// any other handler type throws ClassCastException here.
			DefaultModuleProfileHandler handler = (DefaultModuleProfileHandler) ConfigureLoader.INSTANCE.ini()
					.getSiteHandler().getProfileHandler();
			// setModel has to come before execute, because execute receives only the module name
			// (passed twice) and nulls, not the model.
			handler.setModel(module);
			module.setUuid(handler.execute(action.getServletContext(), action.getSiteID(), null, module.getName(), module.getName(), null));
			return new ObjectWebDataservice(module);	
		}
		return null;
	}
}
