/*
 * Loads a single resource message by the id in the request's UUIDModel and returns it as an object
 * response. The page-request annotation declares UUIDModel as the model, and the unchecked cast
 * depends on that declaration.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ResourceMessageBO;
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

/**
 * The Class MessageLoadDataservice.
 */
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "system/message/load", model = "com.inet.xportal.web.model.UUIDModel")
@Named("resmsgload")
public class MessageLoadDataservice extends DataServiceMarker {

	/** The message BO. */
	@Inject
	private ResourceMessageBO messageBO;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
	 * .web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> invoker) throws WebOSBOException {
		UUIDModel model = (UUIDModel) action.getModel();
		// Whatever the BO returns for the id, including null, is wrapped without a check.
		return new ObjectWebDataservice(messageBO.load(model.getId()));
	}
}
