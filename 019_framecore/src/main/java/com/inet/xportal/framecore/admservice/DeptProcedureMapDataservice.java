/*
 * Returns the merged procedure map built by DeptProcedureMapAbstraction as a JSON list, for
 * callers with the $xgate_admin role.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.data.ProcedureMapDTO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

/**
 * 
 * The procedure map list query service.
 * 
 */
@Named("onegateproceduremaplist")
@XPortalDataService(roles ="$xgate_admin", description = "Department service")
@XPortalPageRequest(uri = "onegate/procedure/maplist", inherit = true, result = "json-xstream")
public class DeptProcedureMapDataservice extends DeptProcedureMapAbstraction {

	/**
	 * Only the map's values are sent, so the procedure ID keys are dropped. The list follows
	 * HashMap iteration order, which is neither sorted nor fixed, and an empty map gives an empty
	 * list.
	 */
	@Override
	protected WebDataService service(Map<String, ProcedureMapDTO> procedureMap, FirmRegisterDTO firmRequest,
			FirmProfileModel model, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		// Result convert
		return new ListWebDataservice(new ArrayList<>(procedureMap.values()));
	}
}
