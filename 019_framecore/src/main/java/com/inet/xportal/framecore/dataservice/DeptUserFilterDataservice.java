/*
 * Looks up citizen profiles using a UserProfile filter built from the request. Unlike the
 * department services that extend DeptBaseAbstraction, it extends DataServiceMarker directly, so
 * service receives only the action and the parameters, with no firm model or profile.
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
 * <p>
 * DeptUserFilterDataservice class.
 * </p>
 */
@Named("onegateuserprofilefilter")
@XPortalDataService(roles = "$receiver", description = "User profile service")
@XPortalPageRequest(uri = "onegate/userprofile/filter", inherit = true, result = "json-xstream")
public class DeptUserFilterDataservice extends DataServiceMarker {
    @Inject
    private ExpwayUtilBO utilBO;

    /** {@inheritDoc} */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The action binds the request data onto a UserProfile, which is passed unchanged to
        // findCitizen as the search filter, and the result of findCitizen is returned as is.
        UserProfile model = action.getModel(UserProfile.class);
        return new ObjectWebDataservice(this.utilBO.findCitizen(model));
    }
}
