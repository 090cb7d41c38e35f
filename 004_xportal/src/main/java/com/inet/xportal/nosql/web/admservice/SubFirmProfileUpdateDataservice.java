/*
 * Updates an existing sub-firm. loadSubFirm finds and validates the stored profile from firmID,
 * and service merges the submitted SubFirmProfile model over it. The submitted model becomes the
 * saved record, keeping the stored uuid and contactor. Blank identifiers fall back to stored
 * values, while a changed organisation ID or prefix is checked for duplicates. After saving, the
 * profile is registered again with the service context, and the organisation-ID cache entries for
 * the old and new prefixes are refreshed.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.dataservice.SubFirmProfileAbstraction;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named(value = "firmtasksubfirmupdate")
@XPortalDataService(description = "SubFirm service", roles = {"$firm_admin"})
@XPortalPageRequest(uri = "firmtask/subfirm/update", transaction = true, result = "json-xstream")
public class SubFirmProfileUpdateDataservice extends SubFirmProfileAbstraction {

    @Override
    protected SubFirmProfile loadSubFirm(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String firmID = XParamUtils.getString("firmID", params);
        // Each failure records a violation on the action before throwing: FIRM_ID_MISSED for an
        // absent ID, FIRM_NOT_FOUND for an unknown one.
        if (!StringUtils.hasLength(firmID)) {
            logger.error("Firm ID is required.");
            action.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID", 1, "FIRM_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        SubFirmProfile subfirm = subfirmBO.load(firmID);
        if (subfirm == null) {
            logger.error("Firm ID {} is not found.", firmID);
            action.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID", 1, "FIRM_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return subfirm;
    }

    @Override
    protected WebDataService service(SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The submitted model, not the loaded record, is what gets saved. Any field the request
        // leaves out is saved as whatever the model holds for it.
        SubFirmProfile profile = action.getModel(SubFirmProfile.class);
        // Uuid and contactor always come from the stored record, so the model cannot redirect the
        // update or replace the contactor directly.
        profile.setUuid(subfirm.getUuid());
        profile.setContactor(subfirm.getContactor());
        // A blank organisation ID keeps the stored one. A different one is rejected with
        // ORGANIZATION_DUPLICATED when loadByOrganId finds a firm with it. An unchanged ID skips
        // the lookup, so a firm does not collide with itself.
        if (!StringUtils.hasLength(profile.getOrganiId())) {
            profile.setOrganiId(subfirm.getOrganiId());
        } else if (!profile.getOrganiId().equals(subfirm.getOrganiId()) && subfirmBO.loadByOrganId(profile.getOrganiId()) != null) {
            logger.error("Organization ID {} is existed.", profile.getOrganiId());
            action.getViolation().add(new ViolationDTO("ORGANIZATION", "ORGANIZATION", 1, "ORGANIZATION_DUPLICATED"));
            throw new WebOSBOException("Bad request!");
        }
        if (!StringUtils.hasLength(profile.getProfileID())) {
            profile.setProfileID(subfirm.getProfileID());
        }
        if (!StringUtils.hasLength(profile.getFirmRefCode())) {
            profile.setFirmRefCode(subfirm.getFirmRefCode());
        }
        // The prefix follows the same rule. Renaming prefix "a" to a prefix that prefixVerify
        // reports as taken throws PREFIX_DUPLICATED, while resubmitting "a" passes without a
        // check.
        if (!StringUtils.hasLength(profile.getPrefix())) {
            profile.setPrefix(subfirm.getPrefix());
        } else if (!profile.getPrefix().equals(subfirm.getPrefix()) && subfirmBO.prefixVerify(profile.getPrefix())) {
            logger.error("Prefix {} is existed.", profile.getPrefix());
            action.getViolation().add(new ViolationDTO("PREFIX", "PREFIX", 1, "PREFIX_DUPLICATED"));
            throw new WebOSBOException("Bad request!");
        }
        // role configuration
        String eliminateRole = XParamUtils.getString("eliminateRole", params);
        // Only a non-empty eliminateRole replaces the role exclusions; otherwise the model's own
        // value is saved. The parts are not trimmed.
        if (StringUtils.hasLength(eliminateRole)) {
            profile.setEliminateRoles(Arrays.asList(eliminateRole.split(",")));
        }
        // contact configuration
        String subadmin = XParamUtils.getString("subadmin", params);
        logger.debug("Subadmin {} is updating...", subadmin);
        // Without a subadmin parameter, the current contactor's username is used, so contact roles
        // can be rebuilt for the existing contact.
        if (!StringUtils.hasLength(subadmin) && profile.getContactor() != null) {
            subadmin = profile.getContactor().getUsername();
        }
        String department = XParamUtils.getString("department", params);
        // Contacts are rebuilt only when both a subadmin name and a department parameter are
        // present; a subadmin alone changes nothing here.
        if (StringUtils.hasLength(subadmin) && StringUtils.hasLength(department)) {
            List contactors = new ArrayList<>();
            List roles = userRoles(profile, contactors, action, params);
            logger.debug("Role built to {} user with {}", subadmin, contactors.size());
            contactBuilder(profile, WebContext.INSTANCE.cache().getWebContext(), roles, contactors, subadmin);
        }
        // The parent ID is forced to empty on every update.
        profile.setParentID("");
        subfirmBO.update(profile.getUuid(), profile);
        ConfigureLoader.INSTANCE.ini().getServiceContext().profileRegister(profile);
        // The old prefix comes from the loaded record and the new one from the saved profile.
        // After a prefix change, the old cache entry is dropped and the new one refreshed; with an
        // unchanged prefix, both calls use the same key.
        SiteProfileUtil.organIdCacheRemove(subfirm.getPrefix());
        SiteProfileUtil.organIdCacheUpdate(profile.getPrefix());
        return new ObjectWebDataservice(profile);
    }
}
