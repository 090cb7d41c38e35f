/*
 * Handles "social/activity/detach". For the creator, it finds the attachment named by the "file"
 * argument and passes that attachment's gridfsUUID to `createActivity`. In every other case
 * (another user, no file argument, or an unknown file) the activity is returned unchanged, with
 * inherited policies stripped.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@XPortalPageRequest(uri = "social/activity/detach", inherit = true, transaction = true, result = "json-xstream")
@Named("socialactivitydetach")
@XPortalDataService(roles = "$community", description = "Social Activity service")
public class ActivityStreamDetachDataservice
    extends
      ActivityStreamPostAbstraction {

  /**
   * Returning true marks this service as updating an existing activity.
   */
  @Override
  protected boolean updateActivity() {
    return true;
  }

  @Override
  protected WebDataService service(SiteDataModel model, SubFirmProfile profile, String organId,
      Map<String, String> departments, String principal, ActivityStream activity, AbstractBaseAction action,
      Map<String, Object> arguments) throws WebOSBOException {
    if (activity != null) {
      if (activity.getCreator().equals(principal)) {
        String fileDownUUID = XParamUtils.getString("file", arguments);
        if (StringUtils.hasLength(fileDownUUID)) {
          // A probe with the file name and the activity uuid as folder locates the attachment
          // through `FileDTO` equality.
          FileDTO fileDTO = new FileDTO();
          fileDTO.setFile(fileDownUUID);
          fileDTO.setFolder(activity.getUuid());
          int fileDTOindex = activity.getAttachments().indexOf(fileDTO);
          if (fileDTOindex >= 0) {
            // The stored attachment supplies the gridfsUUID; the probe itself carries none.
            createActivity(activity, activity.getAttachments().get(fileDTOindex).getGridfsUUID(),
                false, null);
            socialPolicy(activity);
            return new ObjectWebDataservice(activity);
          }
        }
      }
      socialPolicy(activity);
      return new ObjectWebDataservice(activity);
    }
    return new ObjectWebDataservice(new ActivityStream());
  }
}
