/*
 * Handles "social/activity/delete": it removes the loaded activity when `updateCondition` allows
 * it, otherwise it returns an empty activity.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@XPortalPageRequest(uri = "social/activity/delete", inherit = true, transaction = true, result = "json-xstream")
@Named("socialactivitydelete")
@XPortalDataService(roles = "$community", description = "Social Activity service")
public class ActivityStreamDeleteDataservice extends ActivityStreamAbstraction {

  @Override
  protected WebDataService service(SiteDataModel model, SubFirmProfile profile, String organId,
      Map<String, String> departments, String principal, ActivityStream activity, AbstractBaseAction action,
      Map<String, Object> arguments) throws WebOSBOException {

    // Removal needs the creator, or an application-shared activity whose alias matches the
    // "codeshared" argument. The firm member details of the principal are passed to the removal.
    if ((activity != null) && updateCondition(activity, principal, arguments)) {
      activityBO.removeActivity(activity, firmMemberDTO(model, profile, principal, action, arguments));
      socialPolicy(activity);
      return new ObjectWebDataservice(activity);
    }
    return new ObjectWebDataservice(new ActivityStream());

  }
}
