/*
 * Answers onegate/expwayfirms for the $firm_user role with whatever the injected organization
 * business object's query returns, wrapped in an ObjectWebDataservice for JSON output. The
 * register, firm, subfirm and params passed in by the DeptBaseAbstraction parent are not read.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ExpwayOrganizationBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("onegateexpwayfirms")
@XPortalDataService(roles = {"$firm_user"}, description = "Department service")
@XPortalPageRequest(uri = "onegate/expwayfirms", inherit = true, result = "json-xstream")
public class DeptExpwayListDataservice extends DeptBaseAbstraction {

  @Inject
  private ExpwayOrganizationBO organBO;

  // Takes no input from the request. Every call runs the same no-argument organBO.query() and
  // wraps its result without checking it.
  @Override
  protected WebDataService service(FirmRegisterDTO register, FirmProfileModel firm, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
    return new ObjectWebDataservice(organBO.query());
  }

}
