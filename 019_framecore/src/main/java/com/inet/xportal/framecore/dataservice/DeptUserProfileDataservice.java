/*
 * Loads one user profile for a firm user and returns it as the JSON result. The ID comes from the
 * profileID parameter, but when a package parameter is given, that package is looked up within the
 * caller's organisation. A non-empty profileID in the package's request data then replaces the
 * parameter. An unknown package, or no usable ID after that step, adds a violation to the action
 * and throws.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 1. Produce data service configuation (DeptUserProfileDataservice)
 * <p>
 * 2. Usage: JSON
 * <pre>
 * Parameters:
 *       - service: onegateuserprofileload
 *       - profileID: user profile identification
 *       - package: data package identification, its profileID takes precedence
 * </pre>
 * </p>
 */
@Named("onegateuserprofileload")
@XPortalDataService(roles = "$firm_user", description = "Ticket service")
@XPortalPageRequest(uri = "onegate/userprofile/load", inherit = true, result = "json-xstream")
public class DeptUserProfileDataservice extends DeptBaseAbstraction {

    private static final Logger logger = LoggerFactory.getLogger(DeptUserProfileDataservice.class);

    @Inject
    private AdditionalPackageBO packageBO;

    @Inject
    private ExpwayUtilBO utilBO;


    @Override
    protected WebDataService service(FirmRegisterDTO firmRegisterDTO,
                                     FirmProfileModel profileModel,
                                     SubFirmProfile subFirmProfile,
                                     AbstractBaseAction baseAction,
                                     Map<String,Object> parameters) throws WebOSBOException {
        // The ID may be empty here; it is validated only after the package step, because the
        // package can supply it.
        String profileID = XParamUtils.getString("profileID", parameters);
        String packageID = XParamUtils.getString("package", parameters);
        //Load new data pacakge
        if (StringUtils.hasLength(packageID)) {
            // The lookup is scoped to the organisation of the current registration, so a package
            // ID that this lookup does not match for that organisation gives null and ends in
            // PACKAGE_NOT_FOUND.
            AdditionalPackage _clone = this.packageBO.loadByOrganId(packageID, firmRegisterDTO.getOrganiId());
            if (_clone == null) {
                logger.error("Package ID {} is not found.", packageID);
                baseAction.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            } else {
                // A non-empty package value wins: profileID=A with a package holding B gives B,
                // while a package with no profileID keeps A.
                String _profileID = (String) _clone.getRequestData().get("profileID");
                if (StringUtils.hasLength(_profileID)) {
                    profileID = _profileID;
                }
            }
        }

        // This checks the final ID. It fails when neither the parameter nor the package gives a
        // non-empty value.
        if (!StringUtils.hasLength(profileID))
        {
            logger.error("The profile ID is required");
            baseAction.getViolation().add(new ViolationDTO("PROFILE_ID", "PROFILE_ID", 1, "PROFILE_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // Whatever userProfile returns for the ID is wrapped unchanged as the response object.
        return new ObjectWebDataservice(this.utilBO.userProfile(profileID));
    }
}
