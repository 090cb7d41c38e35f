/*
 * Returns the data rights available to a firm user for one application. It loads the firm's
 * registration by organization id and records an error when the firm is missing or its status is
 * not APPROVED. It takes the application from the "appname" parameter, or from the action when
 * that parameter is absent. It then asks discovery for "rights" from "systemdatasecurity", using a
 * client key built from the firm and the application. If that lookup throws, an error is recorded
 * and the firm information is returned instead.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Data Rights service for firm.
 * 
 * 
 */
@Named("datarightsavailable")
@XPortalDataService(roles = "$firm_user", description = "Data Rights service")
@XPortalPageRequest(uri = "datarights/available", inherit = true, result = "json-xstream")
public class DataRightAvailableDataservice extends PluginSubfirmAbstraction {

	/**
	 * Injected lookup for firm registration records.
	 */
	@Inject
	private FirmInformationBO firmBO;

	/**
	 * 
	 * @see com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction#service(com.inet.xportal.nosql.web.model.SiteDataModel,
	 *      com.inet.xportal.nosql.web.model.SubFirmProfile,
	 *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile firm,
			AbstractBaseAction action, Map<String, Object> parameter)
			throws WebOSBOException {
		/* 1. validate if firm is unregistered */
		FirmInformation information = firmBO.loadByOrganId(FirmServiceUtil
				.getOrganId(site, firm));
		// The status must equal the name of PaymentStatus.APPROVED exactly; any other value,
		// including null, counts as unregistered.
		if (information == null
				|| !PaymentStatus.APPROVED.name().equals(
						information.getStatus())) {
			logger.error("Firm {} is not registered.", information == null
					? null : information.getOrgName());
			// Records ORGANIZATION_UNREGISTERED on the action; no return statement follows in this
			// method.
			action.fieldError("ORGANIZATION", "ORGANIZATION_UNREGISTERED");
		}
		/* 2. find out application */
		String application = XParamUtils.getString("appname", parameter,
				action.getApplication());
		/* 3. get app rights */
		try {
			// The empty Object array means "rights" is called with no extra arguments; the firm's
			// URI prefix is passed as the first discovery argument.
			Object rights = discovery(firm.getUriPrefix(), application,
					"systemdatasecurity", "rights",
					FirmServiceUtil.clientKey(information, application, action), new Object[0]);
			return new ObjectWebDataservice(rights);
		} catch (Throwable t) {
			logger.error("Firm {} data right is not found.", application, t);
			// Because Throwable is caught, any failure while building the client key or during
			// discovery ends up as the APPLICATION_ROLE_EMPTY field error.
			action.fieldError("APPLICATION_ROLE", "APPLICATION_ROLE_EMPTY");
			// On this fallback path the returned firm information can be null.
			return new ObjectWebDataservice(information);
		}
	}
}
