/*
 * Serves the organization's procedure list as JSON at onegate/procedurelist. It returns the values
 * of the procedure map that the DeptProcedureMapAbstraction base passes in.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.admservice.DeptProcedureMapAbstraction;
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
 * 程序清單
 */
@Named("onegateprocedurelist")
@XPortalDataService(roles = "$userreport", description = "User report service")
@XPortalPageRequest(uri = "onegate/procedurelist", inherit = true, result = "json-xstream")
public class DeptProcedureDataservice extends DeptProcedureMapAbstraction {

	/**
	 * Copies the map's values into a new ArrayList, so the response does not depend on later
	 * changes to the map. The order follows the map's iteration order, and an empty map gives an
	 * empty list.
	 */
	@Override
	protected WebDataService service(Map<String, ProcedureMapDTO> proMap, FirmRegisterDTO register, FirmProfileModel profile,
			SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		return new ListWebDataservice(new ArrayList<ProcedureMapDTO>(proMap.values()));
	}

}
