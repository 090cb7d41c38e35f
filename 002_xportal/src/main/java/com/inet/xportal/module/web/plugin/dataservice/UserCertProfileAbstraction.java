/*
 * Supplies the signature profile for the logged-in user by reading the sign picture, issued and
 * verify values from the user profile store. Subclasses still provide signatureAreas, and the
 * inherited service adds areas and certificate details.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.data.SignatureDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class UserCertProfileAbstraction
		extends SignatureProfileAbstraction {
	/**
	 * Loads the current user's stored signing data.
	 */
	@Inject
	protected UserProfileBO profileBO;
	
	@Override
	protected final SignatureDTO signatureProfile(final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException {
		// An empty DTO, not null, is returned when the user's signing data is incomplete, so the
		// parent skips enrichment.
		final SignatureDTO profiled = new SignatureDTO();
		UserProfileModel userProfile = profileBO.loadSignPicture(SecurityUtil.getPrincipal(), null);
		if(userProfile!=null &&
				StringUtils.hasLength(userProfile.getSignVerify()) && 
				StringUtils.hasLength(userProfile.getSignIssued())) {
			// The picture ID is optional and is copied only when present.
			if(StringUtils.hasLength(userProfile.getSignPictureID()))
				profiled.setSignPictureID(userProfile.getSignPictureID());
			profiled.setSignVerify(userProfile.getSignVerify());
			profiled.setSignIssued(userProfile.getSignIssued());
			logger.debug("SignVerify {} and SignIssued {}", profiled.getSignVerify(), userProfile.getSignIssued());
		}
		return profiled;
	}
}
