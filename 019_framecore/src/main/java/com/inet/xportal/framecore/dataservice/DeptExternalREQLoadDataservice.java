/*
 * Loads the additional request that targets one package of the caller's organization, for the
 * $firm_user role at onegate/externaldata/reqload. The package ID comes from the packageID
 * parameter with an empty-string default, so an absent value and an empty one both fail the length
 * check, record PACKAGE_ID_MISSED and throw. The lookup passes the register's organization ID with
 * the package ID, and its result is returned unchanged.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.AdditionalRequestBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("onegateexternaldatareqload")
@XPortalDataService(roles = {"$firm_user"}, description = "External Data service")
@XPortalPageRequest(uri = "onegate/externaldata/reqload", inherit = true, result = "json-xstream")
public class DeptExternalREQLoadDataservice extends DeptBaseAbstraction {

  @Inject
  private AdditionalRequestBO requestBO;

  @Override
  protected WebDataService service(FirmRegisterDTO register, FirmProfileModel firm, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
    // The parameter name here is packageID, while the remove service and DeptExternalAbstraction
    // read package.
    String packageID = XParamUtils.getString("packageID", params, "");
    if (!StringUtils.hasLength(packageID)) {
      this.logger.error("Additional package is required.");
      action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_ID_MISSED"));
      throw new WebOSBOException("Bad request!");
    }
    return new ObjectWebDataservice(this.requestBO.loadByTarget(register.getOrganiId(), packageID));
  }

}
