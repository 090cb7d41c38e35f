/*
 * Handles "social/activity/like": it records a like from the principal on the loaded activity and
 * returns the activity with inherited policies stripped, or an empty activity when none was
 * loaded.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.bo.ActivityMarkBO;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@XPortalPageRequest(uri = "social/activity/like", inherit = true, transaction = true, result = "json-xstream")
@Named("socialactivitylike")
@XPortalDataService(roles = "$community", description = "Social Activity service")
public class ActivityStreamLikeDataservice extends ActivityStreamAbstraction {

  /**
   * Injected store for likes, used only by this service.
   */
  @Inject
  private ActivityMarkBO markBO;

  @Override
  protected WebDataService service(SiteDataModel model, SubFirmProfile profile, String organId,
      Map<String, String> departments, String principal, ActivityStream activity, AbstractBaseAction action,
      Map<String, Object> arguments) throws WebOSBOException {
    if (activity != null) {
      // Only the activity uuid and principal are passed; the activity object itself is not changed
      // before it is returned.
      markBO.markAsLike(activity.getUuid(), principal);
      socialPolicy(activity);
      return new ObjectWebDataservice(activity);
    }
    return new ObjectWebDataservice(new ActivityStream());
  }

}
