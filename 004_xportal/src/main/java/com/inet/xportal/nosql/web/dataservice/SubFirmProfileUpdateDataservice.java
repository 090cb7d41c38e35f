/*
 * Updates a stored sub-firm profile from the submitted form. The stored profile is found by the
 * firmID parameter, and the form model is then merged with it: uuid and contact always come from
 * the stored record, empty organisation id, profile id, reference code and prefix fall back to the
 * stored values, and a changed organisation id or prefix must not already be in use. After an
 * optional contact rebuild for a subadmin, the form model is saved under the stored uuid and the
 * service context keys are refreshed for the prefix.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("firmtasksubfirmupdate")
@XPortalDataService(roles = {"$firm_admin"}, description = "SubFirm service")
@XPortalPageRequest(uri = "firmtask/subfirm/update", transaction = true, result = "json-xstream")
public class SubFirmProfileUpdateDataservice extends SubFirmProfileAbstraction {

    @Override
    protected SubFirmProfile loadSubFirm(AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        String firmID = XParamUtils.getString("firmID", parameters);
        if (!StringUtils.hasLength(firmID)) {
            logger.error("Firm ID is required.");
            act.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID", 1, "FIRM_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        SubFirmProfile build = subfirmBO.load(firmID);
        if (build == null) {
            logger.error("Firm ID {} is not found.", firmID);
            act.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID", 1, "FIRM_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return build;
    }

    @Override
    protected WebDataService service(SubFirmProfile load, AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        // The form model is what gets saved below; only the fields set from the loaded record here
        // take stored values.
        SubFirmProfile build = act.getModel(SubFirmProfile.class);
        build.setUuid(load.getUuid());
        // The contact is taken from the stored record so a form cannot replace it; only the
        // subadmin branch below builds a new one.
        build.setContactor(load.getContactor());
        if (!StringUtils.hasLength(build.getOrganiId())) {
            build.setOrganiId(load.getOrganiId());
        } else if (!build.getOrganiId().equals(load.getOrganiId())) {
            if (subfirmBO.loadByOrganId(build.getOrganiId()) != null) {
                logger.error("Organization ID {} is existed.", build.getOrganiId());
                act.getViolation().add(new ViolationDTO("ORGANIZATION", "ORGANIZATION", 1, "ORGANIZATION_DUPLICATED"));
                throw new WebOSBOException("Bad request!");
            }
        }
        // An empty profile id or reference code keeps the stored value, so a form that leaves them
        // out does not blank them.
        if (!StringUtils.hasLength(build.getProfileID())) {
            build.setProfileID(load.getProfileID());
        }
        if (!StringUtils.hasLength(build.getFirmRefCode())) {
            build.setFirmRefCode(load.getFirmRefCode());
        }
        if (!StringUtils.hasLength(build.getPrefix())) {
            build.setPrefix(load.getPrefix());
        } else if (!build.getPrefix().equals(load.getPrefix())) {
            if (subfirmBO.prefixVerify(build.getPrefix())) {
                logger.error("Prefix {} is existed.", build.getPrefix());
                act.getViolation().add(new ViolationDTO("PREFIX", "PREFIX", 1, "PREFIX_DUPLICATED"));
                throw new WebOSBOException("Bad request!");
            }
        }
        String subadmin = XParamUtils.getString("subadmin", parameters);
        if (StringUtils.hasLength(subadmin)) {
            List roles = new ArrayList<>();
            // userRoles fills roles and returns a second list, both handed with the cached web
            // context and the subadmin value to contactBuilder; this may replace the contact
            // restored above.
            List eliminated = userRoles(build, roles, act, parameters);
            logger.debug("Role built to {} user with {}", subadmin, roles.size());
            contactBuilder(build, WebContext.INSTANCE.cache().getWebContext(), eliminated, roles, subadmin);
        }
        // The parent id is cleared on every update, as on create.
        build.setParentID("");
        subfirmBO.update(build.getUuid(), build);
        // Unlike the site profile update, the keys are refreshed with the sub-firm's prefix and
        // the cached cloud domain, with the last two arguments null.
        ConfigureLoader.INSTANCE.ini().getServiceContext().updateKeys(build.getPrefix(), WebContext.INSTANCE.cache().getCloudDomain(), build.getOrganiId(), null, null);
        return new ObjectWebDataservice(build);
    }

}
