/*
 * Edits an existing activity at social/activity/update. Because updateActivity returns true, the
 * shared loader loads the stored activity instead of building a new one. Only the creator can
 * change it; any other caller gets the model back after socialPolicy with nothing written. An edit
 * refreshes the alias, organ, message and full name, recomputes policies only when policy
 * parameters are sent, and writes through createActivity with save false. Members are then
 * notified unless the request sets notify to false.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named(value = "socialactivityupdate")
@XPortalDataService (roles = {"$community"}, description = "Social Activity service")
@XPortalPageRequest (uri = "social/activity/update", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class ActivityStreamUpdateDataservice extends ActivityStreamPostAbstraction
{
    @Override
    protected boolean updateActivity ()
    {
        return true;
    }
    @Override
    protected WebDataService service (SiteDataModel dbModel, SubFirmProfile profile, String organId, Map<String, String> departments, String principal, ActivityStream model, AbstractBaseAction action, Map<String, Object> requestvalues) throws WebOSBOException
    {
        if (model != null)
        {
            // The creator is compared with the principal, so an edit by anyone else falls straight
            // through to socialPolicy.
            if (model.getCreator().equals(principal))
            {
                aliasUpdate(model, requestvalues);
                model.setApplication(model.getApplication());
                model.setOrganId(organId);
                model.setContextID(model.getContextID());
                // The message is replaced only when the request has a message key; leaving the key
                // out keeps the stored text.
                if (requestvalues.containsKey("message")) model.setMessage(XParamUtils.getString("message", requestvalues));
                model.setFullname(SecurityUtil.getAlias());

                if (existedPolicyParam(requestvalues))
                {
                    // The share flag is passed as true here, whereas a new post passes
                    // applicationShare(model).
                    policyActivity(dbModel, profile, model, true, departments, organId, principal, action, requestvalues);
                    emptyPolicyCheck(organId, model, principal, action, requestvalues);
                }


                // With save false, the ids listed in gridfsUUID are removed, new uploads are
                // added, and the record is always updated.
                createActivity(model, XParamUtils.getString("gridfsUUID", requestvalues), false, (FileUploadAction)action);
                //Notify members unless the request turns it off
                if (XParamUtils.getBoolean("notify", requestvalues, true))
                {
                    List<String> recipent = new ArrayList<>();
                    notifyMessage(recipent, memberBuilder(dbModel,profile,principal, recipent, model.getPolicies()), organId, model, model.getUuid(), "activity", action.getSiteID(), action.getMultilangual(), "SOCIAL-ACTIVITY-NOTIFY", "iSocial");
                }

            }
            socialPolicy(model);


            return new ObjectWebDataservice(model);
        }
        return new ObjectWebDataservice(new ActivityStream());
    }
}
