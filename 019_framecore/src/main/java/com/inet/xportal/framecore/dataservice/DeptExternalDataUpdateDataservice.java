/*
 * Updates the document record of a task request that the FirmTaskLoadAbstraction parent has
 * already loaded and passes in as a TaskOpenDTO. It requires signNumber and takes the subject
 * parameter as the title. It applies both, along with the caller's alias, through
 * TaskRequestUtils.updateDocRecord. The page request is marked transactional, and the open task is
 * returned as the JSON result.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.itask.bizdataservice.FirmTaskLoadAbstraction;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("onegateexternaldataupdate")
@XPortalDataService(roles = {"$firm_user"}, description = "External Data service")
@XPortalPageRequest(uri = "onegate/externaldata/update", inherit = true, transaction = true, result = "json-xstream")
public class DeptExternalDataUpdateDataservice extends FirmTaskLoadAbstraction {

  @Override
  protected WebDataService pluginBuilder(TaskOpenDTO open, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
    String signNumber = XParamUtils.getString("signNumber", params);
    if (!StringUtils.hasLength(signNumber)) {
      logger.error("The signNumber is required");
      action.getViolation().add(new ViolationDTO("SIGN_NUMBER", "SIGN_NUMBER", 1, "SIGN_NUMBER_MISSED"));
      throw new WebOSBOException("Bad request!");
    }

    String title = XParamUtils.getString("subject", params);
    // A negative result skips the save, but the open task is still returned. Any result of 0 or
    // more persists the changed request under its uuid.
    int result = TaskRequestUtils.updateDocRecord(open.getRequest(), SecurityUtil.getAlias(), signNumber, title);
    if (result >= 0) {
      requestBO.update(open.getRequest().getUuid(), open.getRequest());
    }

    return new ObjectWebDataservice(open);
  }

}
