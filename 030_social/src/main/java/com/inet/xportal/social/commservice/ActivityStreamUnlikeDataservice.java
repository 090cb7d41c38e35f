/*
 * Removes the caller's like from an activity at social/activity/unlike. The mark is cleared by
 * activity uuid and principal, then the model is passed through socialPolicy and returned. When no
 * activity was loaded, an empty ActivityStream is returned and no mark is touched.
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

@Named(value = "socialactivityunlike")
@XPortalDataService (roles = {"$community"}, description = "Social Activity service")
@XPortalPageRequest (uri = "social/activity/unlike", inherit = true, transaction = true, result = "json-xstream")
public class ActivityStreamUnlikeDataservice extends ActivityStreamAbstraction
{
    // Holds the like marks, keyed here by activity uuid and principal.
    @Inject
    private ActivityMarkBO markBO;
    @Override
    protected WebDataService service(final SiteDataModel dbModel, final SubFirmProfile profile, final String organId, final Map<String, String> departments, final String principal, final ActivityStream model, AbstractBaseAction action, final Map<String, Object> requestvalues) throws WebOSBOException
    {
        if (model != null)
        {
            // The principal is passed so that only the caller's own mark is targeted.
            markBO.markAsUnlike(model.getUuid(), principal);
            socialPolicy(model);
            return new ObjectWebDataservice(model);
        }
        return new ObjectWebDataservice(new ActivityStream());
    }
}
