/*
 * Updates a sub firm profile by merging the posted model over the stored record, or updates the
 * parent profile itself when no firmID is given. service copies identity fields from the stored
 * profile and keeps stored values for a blank organization ID, profile ID, reference code or
 * prefix. It rejects a changed organization ID or prefix that already exists. For a sub firm other
 * than the parent, with a subadmin parameter, it rebuilds contacts from the caller's roles. It
 * then saves, registers the profile with the service context and refreshes the prefix cache.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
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

/**
 * Update the existed SubFirm profile
 *
 */
@Named("subfirmprofileupdate")
@XPortalDataService(roles = "$sub_admin", description = "SubFirm service")
@XPortalPageRequest( uri = "subfirm/profile/update", inherit = true, transaction = true, result = "json-xstream")
public class SubFirmProfileUpdateDataservice extends SubFirmBaseAbstraction {
	/**
	 * Load SubFirm profile by parent context
	 *   
	 */
	@Override
	protected SubFirmProfile loadSubFirm(SubFirmProfile parent, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		String target = XParamUtils.getString("firmID", params);
		
		// A blank firmID selects the parent itself, so the same endpoint edits the caller's own
		// profile. In that case parent and subfirm share a uuid, and the subadmin branch in
		// service is skipped.
		if (!StringUtils.hasLength(target)) {
			return parent;
		}
		
		SubFirmProfile subfirm = subfirmBO.loadByParent(parent.getUuid(), target);
		if(subfirm == null) {
			logger.error("Firm ID {} is not found.", target);
			actionCaller.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID", 1, "FIRM_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		return subfirm;
	}
	
	@Override
	protected WebDataService service(SubFirmProfile parent, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		SubFirmProfile subfirm = loadSubFirm(parent, actionCaller, params);
		
		// The posted fields bind onto a fresh model. uuid and parentID are then always taken from
		// the stored record, so the request body cannot move the profile to another id or parent.
		SubFirmProfile modified = actionCaller.getModel(SubFirmProfile.class);
		modified.setUuid(subfirm.getUuid());
		modified.setParentID(subfirm.getParentID());
		
		// merge the null value
		modified.setContactor(subfirm.getContactor());
		// For the organization ID, a blank value keeps the stored one. A value that differs from
		// the stored one must not already be found by loadByOrganId, or an ORGANIZATION_DUPLICATED
		// violation is raised and the update stops.
		if(!StringUtils.hasLength(modified.getOrganiId())) {
			modified.setOrganiId(subfirm.getOrganiId());
		} else if(!subfirm.getOrganiId().equals(modified.getOrganiId())) {
			SubFirmProfile duplicated = subfirmBO.loadByOrganId(modified.getOrganiId());
			if(duplicated != null) {
				logger.error("Organization ID {} is existed.", modified.getOrganiId());
				actionCaller.getViolation().add(new ViolationDTO("ORGANIZATION", "ORGANIZATION", 1, "ORGANIZATION_DUPLICATED"));
				throw new WebOSBOException("Bad request!");
			}
		}

		if(!StringUtils.hasLength(modified.getProfileID())) {
			modified.setProfileID(subfirm.getProfileID());
		}
		if(!StringUtils.hasLength(modified.getFirmRefCode())) {
			modified.setFirmRefCode(subfirm.getFirmRefCode());
		}
		// The prefix follows the same rule, except duplication is checked through prefixVerify,
		// whose true result is treated as the prefix being taken. An unchanged prefix is not
		// rechecked.
		if(!StringUtils.hasLength(modified.getPrefix())) {
			modified.setPrefix(subfirm.getPrefix());
		} else if(!modified.getPrefix().equals(subfirm.getPrefix()) && subfirmBO.prefixVerify(modified.getPrefix())) {
			logger.error("Prefix {} is existed.", modified.getPrefix());
			actionCaller.getViolation().add(new ViolationDTO("PREFIX", "PREFIX", 1, "PREFIX_DUPLICATED"));
			throw new WebOSBOException("Bad request!");
		}
		
		// Eliminated roles always come from the stored record, so the request cannot change them.
		modified.setEliminateRoles(subfirm.getEliminateRoles());
		
		
		
		// Contacts are rebuilt only when editing a sub firm rather than the parent, and only when
		// a subadmin is named. userRoles fills details and returns the matched roles, and
		// contactBuilder applies both to modified along with the parent's prefix.
		if(!parent.getUuid().equals(subfirm.getUuid())) {
			String subadmin = XParamUtils.getString("subadmin", params);
			if(StringUtils.hasLength(subadmin)) {
				List<String> details = new ArrayList<String>();
				List<String> matches = userRoles(subfirm, details, actionCaller, params);
				logger.debug("Role built to {} user with {}", subadmin, details.size());
				contactBuilder(modified, parent.getPrefix(), matches, details, subadmin);
			}
		}
		
		// The stored record's uuid is the update key. The merged profile is then registered with
		// the service context so it sees the saved values.
		subfirmBO.update(subfirm.getUuid(), modified);
		ConfigureLoader.INSTANCE.ini().getServiceContext().profileRegister(modified);
		
		// The cache entry under the previously stored prefix is dropped and the entry for the saved prefix
		// is refreshed.
		SiteProfileUtil.organIdCacheRemove(subfirm.getPrefix());
		SiteProfileUtil.organIdCacheUpdate(modified.getPrefix());
		
		// The merged model is returned as built here, not reloaded from storage.
		return new ObjectWebDataservice(modified);
	}

}
