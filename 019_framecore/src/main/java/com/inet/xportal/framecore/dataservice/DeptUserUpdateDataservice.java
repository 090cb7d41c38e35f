/*
 * Updates a user profile in three places from request fields bound to a UserProfile model: the
 * profile store through utilBO, the task requests through requestBO, and the record processes of
 * the requests loaded for that profile. The profileID parameter is required, and it overwrites the
 * model's uuid. The three updates run in order, the first failure stops the rest, and any error is
 * reported as a single WebOSBOException.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.model.UserProfile;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 1. Produce data service configuation (DeptUserUpdateDataservice)
 * <p>
 * 2. Usage: JSON
 * <pre>
 * Parameters:
 *        - service: onegateuserprofileupdate
 *        - profileID: UUID of profile
 * </pre>
 * </p>
 */
@Named("onegateuserprofileupdate")
@XPortalDataService(roles = "$receiver", description = "User profile service")
@XPortalPageRequest(uri = "onegate/userprofile/update", inherit = true, result = "json-xstream")
public class DeptUserUpdateDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(DeptUserUpdateDataservice.class);

    @Inject
    private ExpwayUtilBO utilBO;

    @Inject
    private TaskRequestBO requestBO;

    @Inject
    private RecordProcessBO processBO;

    @SuppressWarnings("unchecked")
    @Override
    protected WebDataService service(AbstractBaseAction profileAction, Map<String, Object> parameters) throws WebOSBOException {
        // The target ID must come from the parameters; a uuid sent among the model fields does not
        // count.
        String profileID = XParamUtils.getString("profileID", parameters);
        if (!StringUtils.hasLength(profileID)) {
            logger.error("The profile ID is required");
            profileAction.getViolation().add(new ViolationDTO("PROFILE_ID", "PROFILE_ID", 1, "PROFILE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        UserProfile model = profileAction.getModel(UserProfile.class);
        try {
            // Setting the uuid from the parameter makes every update below, and the returned
            // model, carry the same ID whatever the request body held.
            model.setUuid(profileID);
            logger.debug("update profile data {}", model);
            this.utilBO.updateUserProfile(profileID, model);
            logger.debug("update profile express way");
            // Task requests take the profile as a json-lib JSONObject built from the model's bean
            // properties.
            this.requestBO.updateUserProfile(profileID, JSONObject.fromObject(model));
            logger.debug("update profile task request");
            //Update profile for record requester
            this.processBO.updateUserProfile(this.requestBO.loadByUserProfile(profileID), model);
            logger.debug("update profile record process");
        } catch (Throwable e) {
            logger.error("update user profile fail! {}", e);
            throw new WebOSBOException("Update user profile fail!");
        }
        // The response is the submitted model with its uuid set, not a reloaded copy.
        return new ObjectWebDataservice(model);
    }
}
