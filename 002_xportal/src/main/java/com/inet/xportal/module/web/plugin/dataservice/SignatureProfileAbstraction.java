/*
 * Builds a signature profile response. The final service asks the subclass for a SignatureDTO, and
 * when the DTO carries both issued and verify values, it fills in the signature area and, if
 * absent, certificate details looked up through SiteProfileUtil and VGCAToolkit. The overridable
 * profileAdditional hook can then enrich the profile before it is wrapped and returned.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.data.SignatureDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.protocol.signature.VGCAToolkit;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SignatureProfileAbstraction
		extends PluginSubfirmAbstraction {
	protected static final Logger logger = LoggerFactory.getLogger(SignatureProfileAbstraction.class);

	/**
	 * Returns the profile to complete; a null result skips enrichment and is still passed to
	 * profileAdditional and returned.
	 */
	protected abstract SignatureDTO signatureProfile(final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException;

	/**
	 * @return the four coordinates of the signature area, or null
	 */
	protected abstract int[] signatureAreas(final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException;

	@Override
	protected final WebDataService service(final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException {
		SignatureDTO profile = signatureProfile(modelConfig, modelSub, targetAction, data);
		// Enrichment applies only when both issued and verify values are present; otherwise the
		// profile goes out untouched.
		if (profile != null && StringUtils.hasLength(profile.getSignIssued()) && StringUtils.hasLength(profile.getSignVerify())) {
			int[] areas = signatureAreas(modelConfig, modelSub, targetAction, data);
			// Arrays of any length other than four are ignored, which keeps the profile's existing
			// coordinates.
			if (areas != null && areas.length == 4) {
				profile.setX1(areas[0]);
				profile.setY1(areas[1]);
				profile.setX2(areas[2]);
				profile.setY2(areas[3]);
			}
			// A non-empty certificate profile is kept, and a failed lookup also leaves the field
			// unchanged.
			if (profile.getCertProfile() == null || profile.getCertProfile().isEmpty()) {
				JSONObject certInfo = certProfile(new String[] { profile.getSignIssued(), profile.getSignVerify() }, targetAction, data);
				if (certInfo != null) {
					profile.setCertProfile(certInfo);
				}
			}
		}
		// Called even when profile is null, so overrides must handle a null profile.
		profileAdditional(modelConfig, modelSub, profile, targetAction, data);
		return new ObjectWebDataservice(profile);
	}

	/**
	 * Does nothing by default; subclasses override it to add fields.
	 */
	protected void profileAdditional(final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final SignatureDTO profile,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) {
	}

	/**
	 * Resolves certificate details from the issued/verify pair; it returns null when no profile
	 * string is found or when parsing throws, and logs the latter case.
	 */
	private JSONObject certProfile(final String[] veriIssue,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) {
		final String userCertProfile = SiteProfileUtil.certProfile(veriIssue, targetAction, data);
		try {
			return StringUtils.hasLength(userCertProfile) ? VGCAToolkit.getCertInfo(veriIssue[0], userCertProfile) : null;
		} catch (Throwable e) {
			logger.error("Certification {} is bad format", userCertProfile, e);
		}
		return null;
	}
}
