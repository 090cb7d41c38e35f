/*
 * Removes one attachment, chosen by attachID, from the external data of a task request loaded for
 * the current principal, then saves the request. Each external-data entry holds an attachments
 * list. When removing the attachment leaves that list empty, the whole entry is dropped. A missing
 * taskRequestID and a request that cannot be loaded are both reported as TASKREQUEST_MISSED. Any
 * error during the edit or the save is caught and answered with a FAIL identity rather than an
 * exception.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegateexternaldatadetele")
@XPortalDataService(roles = {"$firm_user"}, description = "externaldatadelete service")
@XPortalPageRequest(uri = "onegate/externaldata/delete", inherit = true, result = "json-xstream")
public class DeptExternalDataDeleteDataservice extends DataServiceMarker {
  protected static final Logger logger = LoggerFactory.getLogger(DeptExternalDataDeleteDataservice.class);

  @Inject
  private TaskRequestBO requestBO;

  @SuppressWarnings("unchecked")
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
    String taskRequestID = XParamUtils.getString("taskRequestID", params);
    String attachID = XParamUtils.getString("attachID", params);
    logger.debug("Remove external file: {}, in request: {}", attachID, taskRequestID);

    if (!StringUtils.hasLength(taskRequestID)) {
      logger.error("TaskRequest ID is required.");
      action.getViolation().add(new ViolationDTO("TASKREQUEST", "TASKREQUEST", 1, "TASKREQUEST_MISSED"));
      throw new WebOSBOException("Bad request!");
    }

    // The load uses the current principal as well as the ID, and a null result stops the request
    // before any edit is made.
    TaskRequest rq = requestBO.loadExternalData(taskRequestID, SecurityUtil.getPrincipal());
    if (rq == null) {
      logger.error("TaskRequest ID is required.");
      action.getViolation().add(new ViolationDTO("TASKREQUEST", "TASKREQUEST", 1, "TASKREQUEST_MISSED"));
      throw new WebOSBOException("Bad request!");
    }

    try {
      List<JSONObject> exData = rq.getExternalData();
      if (exData != null && exData.size() > 0) {
        // walk backwards so removing an entry by index keeps the remaining indexes valid
        for (int i = exData.size() - 1; i >= 0; i--) {
          JSONObject obj = exData.get(i);
          if (obj != null && obj.has("attachments")) {
            // The attachments are read as a raw list and cast, which is why the method suppresses
            // unchecked warnings.
            List<JSONObject> list = (List<JSONObject>) obj.get("attachments");
            for (JSONObject att : list) {
              // Only the first attachment whose uuid equals attachID is removed. Breaking right
              // after the removal also ends the for-each over the list that was just changed.
              if (att.get("uuid").equals(attachID)) {
                logger.debug("found file: {}, attachment have {} item(s)", attachID, list.size());
                list.remove(att);
                break;
              }
            }
            // Example: an entry holds one attachment and loses it, so its list reaches size 0 and
            // the entry at index i is removed. The break then ends the scan of the remaining
            // entries.
            if (list.size() <= 0) {
              logger.debug("remove external data no attachment with index {}", i);
              exData.remove(i);
              break;
            }
          }
        }
      }
      // The request is saved even when no attachment matched, so a SUCCESS answer does not show
      // that a file was found.
      rq.setExternalData(exData);
      requestBO.update(rq.getUuid(), rq);
      return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
    } catch (Throwable e) {
      logger.error("Fail when remove with error: {}", e.getStackTrace());
      return new ObjectWebDataservice(new IdentityDTO("FAIL"));
    }
  }

}
