/*
 * Common base for the social data services. The framework's four-argument service resolves the
 * organization id and the departments map for the request. It then passes them with the current
 * principal to the seven-argument abstract service that each subclass implements. The class also
 * offers helpers for firm membership, employee checks and reading the event type, and shares an
 * injected MemberListBO with subclasses.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.bo.MemberListBO;
import com.inet.xportal.social.data.EventType;
import com.inet.xportal.social.data.PolicyType;
import com.inet.xportal.social.util.SocialUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public abstract class SocialBaseAbstraction extends PluginSubfirmAbstraction {

	/**
	 * Injected member list business object shared by subclasses, for example for the category
	 * lookup in the member tree service.
	 */
	@Inject
	protected MemberListBO memberBO;

	protected final boolean firmMember(final SiteDataModel dataModel, final SubFirmProfile subFirmProfile,
			final String principal) {
		return utilBO.firmMember(dataModel, subFirmProfile, principal);
	}

	protected EventType getEventType(final AbstractBaseAction action, final Map<String, Object> params) {
		// Reads the "type" request parameter, using an empty string when it is absent, and
		// converts it with SocialUtil.getEventType. The action argument is not used here but is
		// kept so that subclasses can override with it.
		return SocialUtil.getEventType(XParamUtils.getString("type", params, ""));
	}

	protected final boolean isEmployee(final String organId, final String principal) {
		// Needs a non-null principal. Because getOrganId returns the principal for the
		// collaboration firm, a user there is never counted as an employee by this overload.
		return !principal.equals(organId);
	}

	protected final boolean isEmployee(final AbstractBaseAction action) {
		// True only when the request's firm prefix is not the collaboration context and
		// SecurityUtil does not report an external user.
		return !ConfigureLoader.INSTANCE.serviceContext().collaborataion().equals(action.getFirmPrefix())
				&& !SecurityUtil.externalUser();
	}

	protected final String getOrganId(final SiteDataModel dataModel, final SubFirmProfile subFirmProfile,
			final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
		// In the collaboration firm the signed-in principal stands in as its own organization id.
		// Elsewhere the id comes from the firm profile through FirmServiceUtil.
		return ConfigureLoader.INSTANCE.serviceContext().collaborataion().equals(action.getFirmPrefix())
				? SecurityUtil.getPrincipal() : FirmServiceUtil.getOrganId(dataModel, subFirmProfile);
	}

	protected final WebDataService service(final SiteDataModel dataModel, final SubFirmProfile subFirmProfile,
			final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
		String organId = getOrganId(dataModel, subFirmProfile, action, params);
		// The collaboration firm gets a fresh empty HashMap, and other firms use the inherited
		// departments lookup for the principal. The map must accept writes, because the next step
		// puts into it.
		Map<String, String> departments = ConfigureLoader.INSTANCE.serviceContext().collaborataion()
				.equals(action.getFirmPrefix()) ? new HashMap<String, String>()
						: departments(dataModel, subFirmProfile, SecurityUtil.getPrincipal(), action, params);
		// The organization id is always added with value "COMPANY", replacing any entry already
		// under that key. Subclasses therefore never see an empty map. For example, collaboration
		// user "alice" yields {alice=COMPANY}.
		departments.put(organId, PolicyType.COMPANY.name());
		// The principal is read again from SecurityUtil here rather than passed in, so it matches
		// the user that getOrganId used.
		return service(dataModel, subFirmProfile, organId, departments, SecurityUtil.getPrincipal(), action, params);
	}

	protected abstract WebDataService service(final SiteDataModel dataModel, final SubFirmProfile subFirmProfile,
			final String organId, final Map<String, String> departments, final String principal,
			final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException;
}
