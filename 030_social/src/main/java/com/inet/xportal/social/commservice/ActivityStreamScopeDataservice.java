/*
 * Changes who an existing activity is shared with, at social/activity/scope. The model comes from
 * the inherited loader. Members are updated and the policy is stored only when
 * applicationShare(model) holds and the request carries policy parameters. Otherwise the model is
 * only passed through socialPolicy and returned.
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

@Named(value = "socialactivityscope")
@XPortalDataService (roles = {"$community"}, description = "Social Activity service")
@XPortalPageRequest (uri = "social/activity/scope", inherit = true, transaction = true, result = "json-xstream")
public class ActivityStreamScopeDataservice extends ActivityStreamAbstraction
{
    @Override
    protected WebDataService service(final SiteDataModel dbModel, final SubFirmProfile profile, final String organId, final Map<String, String> departments, final String principal, final ActivityStream model, AbstractBaseAction action, final Map<String, Object> requestvalues) throws WebOSBOException
    {
        if (model != null)
        {
            if (applicationShare(model) && existedPolicyParam(requestvalues))
            {
                logger.debug("Scope update process with {} activity", model.getUuid());
                // This runs before updatePolicy, so updatePolicy receives the model after
                // memberUpdateActivity has been applied to it.
                memberUpdateActivity(dbModel, profile, model, true, true, departments,organId, principal, action, requestvalues);

                //Update activity here
                activityBO.updatePolicy(model, true);
                socialPolicy(model);
                return new ObjectWebDataservice(model);
            }
            else socialPolicy(model);
            return new ObjectWebDataservice(model);
        }
        // A null model gives back an empty ActivityStream instead of an error.
        return new ObjectWebDataservice(new ActivityStream());
    }
}
