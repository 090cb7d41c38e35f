/*
 * Returns the external data of one task request for the $firm_user role at
 * onegate/externaldata/list. The taskRequestID parameter is required; a missing or empty value
 * records a TASKREQUEST_MISSED violation and throws. Otherwise the request is loaded with both the
 * ID and the current principal, and whatever the load returns is wrapped as the JSON result.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalDataService(roles = {"$firm_user"}, description = "externaldatalist service")
@XPortalPageRequest(uri = "onegate/externaldata/list", inherit = true, result = "json-xstream")
@Named("onegateexternaldatalist")
public class DeptExternalDataLoadDataservice extends DataServiceMarker {
  protected static final Logger logger = LoggerFactory.getLogger(DeptExternalDataLoadDataservice.class);

  @Inject
  private TaskRequestBO requestBO;

  protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
    String taskRequestID = XParamUtils.getString("taskRequestID", params);

    if (!StringUtils.hasLength(taskRequestID)) {
      logger.error("TaskRequest ID is required.");
      action.getViolation().add(new ViolationDTO("TASKREQUEST", "TASKREQUEST", 1, "TASKREQUEST_MISSED"));
      throw new WebOSBOException("Bad request!");
    }

    // There is no null check here, unlike the delete service, so a request that cannot be loaded
    // is passed to ObjectWebDataservice as it is.
    return new ObjectWebDataservice(requestBO.loadExternalData(taskRequestID, SecurityUtil.getPrincipal()));
  }

}
