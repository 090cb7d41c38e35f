/*
 * Deletes the additional request that targets a given package of the caller's organization, for
 * the $receiver role at onegate/externaldata/reqremove. The package parameter is required. The
 * request is loaded by organization ID and package ID, removed by its uuid, and its ticket ID is
 * then passed with the firm to ExpwayUtilBO.additionRemove. If no request matches, nothing is
 * removed and the response is still SUCCESS, so a repeated call returns SUCCESS as well.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.AdditionalRequestBO;
import com.inet.xportal.framecore.model.AdditionalRequest;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("onegateexternaldatareqremove")
@XPortalDataService(roles = {"$receiver"}, description = "External Data service")
@XPortalPageRequest(uri = "onegate/externaldata/reqremove", inherit = true, result = "json-xstream")
public class DeptExternalREQRemoveAbstraction extends DeptBaseAbstraction {

  @Inject
  private AdditionalRequestBO requestBO;

  @Inject
  private ExpwayUtilBO utilBO;

  @Override
  protected WebDataService service(FirmRegisterDTO register, FirmProfileModel firm, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
    String packageID = XParamUtils.getString("package", params, "");
    if (!StringUtils.hasLength(packageID)) {
      this.logger.error("Additional package is required.");
      action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_ID_MISSED"));
      throw new WebOSBOException("Bad request!");
    }

    // The stored request is removed before additionRemove is called. The ticket ID is read from
    // the object that was already loaded, so it is still available after the removal.
    AdditionalRequest request = this.requestBO.loadByTarget(register.getOrganiId(), packageID);
    if (request != null) {
      this.requestBO.remove(request.getUuid());
      this.logger.debug("remove additional with ticket: {}", request.getTicketID());
      this.utilBO.additionRemove(firm, request.getTicketID());
    }
    return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
  }

}
