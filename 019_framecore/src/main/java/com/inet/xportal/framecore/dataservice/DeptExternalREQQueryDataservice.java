/*
 * Searches the additional requests of the caller's organization for the $receiver role at
 * onegate/externaldata/reqquery. It passes the organization ID, keyword and serial straight to the
 * business object and returns the result as JSON.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.AdditionalRequestBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("onegateexternaldatareqquery")
@XPortalDataService(roles = {"$receiver"}, description = "External Data service")
@XPortalPageRequest(uri = "onegate/externaldata/reqquery", inherit = true, result = "json-xstream")
public class DeptExternalREQQueryDataservice extends DeptBaseAbstraction {

  @Inject
  private AdditionalRequestBO requestBO;

  @Override
  protected WebDataService service(FirmRegisterDTO register, FirmProfileModel firm, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
    // Both filters default to an empty string, so an absent filter reaches the query as an empty
    // string rather than null, and neither parameter is required.
    String keyword = XParamUtils.getString("keyword", params, "");
    String serial = XParamUtils.getString("serial", params, "");
    return new ObjectWebDataservice(this.requestBO.query(register.getOrganiId(), keyword, serial));
  }
}
