/*
 * Returns as JSON the result of the calendar service's calfirm lookup for the prefix request
 * parameter.
 */
package com.inet.xportal.calbuilder.dataservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("calbuildermainboardfirmlist")
@XPortalDataService(description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/mainboard/firmlist", inherit = true, result = "json-xstream")
public class MainboardFirmListDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		SearchDTO dto =  CalFactoryManager.INSTANCE.service().calfirm(XParamUtils.getString("prefix", parameters));
		// A null lookup result is replaced with a new empty SearchDTO, so the response never wraps
		// null.
		return new ObjectWebDataservice(dto != null ? dto : new SearchDTO());
	}

}
