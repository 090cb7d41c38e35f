/*
 * Binds the request parameters onto a DataSSLake model, hands it to the lake BO to add, and
 * returns the same model as JSON. Its annotation lists no roles.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.DataSSLakeBO;
import com.inet.xportal.nosql.web.model.DataSSLake;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("systemdssdatalake")
@XPortalDataService(description = "ODF format service")
@XPortalPageRequest(uri = "system/dssdatalake", inherit = true, result = "json-xstream")
public class DSSPlatformDataLakeDataservice extends DataServiceMarker {
	
	@Inject
	private DataSSLakeBO lakeBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		DataSSLake lake = action.getModel(DataSSLake.class, params);
		// The response is the same object passed to add, so any field that add sets on it appears
		// in the JSON.
		this.lakeBO.add(lake);
		return new ObjectWebDataservice(lake);
	}

}
