/*
 * Searches for a user profile using the request fields that the action binds into a UserProfile
 * model, and returns the match as JSON; when nothing matches, an empty UserProfile is returned
 * instead of null.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.model.UserProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 1. Produce data service configuation (DeptUserSearchDataservice)
 * <p>
 * 2. Usage: JSON
 * <pre>
 * Parameters:
 *    - service: onegateuserprofilesearch
 *    - fields of the user profile model to search by
 * </pre>
 * </p>
 */
@Named("onegateuserprofilesearch")
@XPortalDataService(roles = "$firm_user" , description = "User profile service")
@XPortalPageRequest(uri = "onegate/userprofile/search", inherit = true, result = "json-xstream")
public class DeptUserSearchDataservice extends DataServiceMarker {

    @Inject
    private ExpwayUtilBO utilBO;

    @Override
    protected WebDataService service(AbstractBaseAction profileAction, Map<String, Object> parameters) throws WebOSBOException {
        // The action fills the model from the request, and utilBO.userProfile uses that model as
        // the search criteria.
        UserProfile model = profileAction.getModel(UserProfile.class);
        UserProfile profile = this.utilBO.userProfile(model);
        // A missing match becomes a blank profile, so the client always receives an object rather
        // than null.
        if (profile == null) {
            profile = new UserProfile();
        }
        return new ObjectWebDataservice(profile);
    }
}
