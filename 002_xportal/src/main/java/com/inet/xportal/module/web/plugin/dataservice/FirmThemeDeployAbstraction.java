/*
 * Fixes the theme workflow to CloudApplication. getBiz resolves the application and checks that
 * the firm deploys it. themeBiz picks the application's active theme. The final service step runs
 * the theme deployment when themeApplied reports true.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.data.PaymentSchedule;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import org.apache.shiro.util.StringUtils;

/**
 * abstraction for theme deployment.
 */
public abstract class FirmThemeDeployAbstraction extends FirmThemeAbstraction<CloudApplication> {

	@Override
	protected CloudApplication getBiz(FirmInformation organ, FirmService service, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		// If "serviceID" is absent, the application is looked up by the action's application name,
		// and its uuid becomes the service id.
		String serviceID = XParamUtils.getString("serviceID", inputParams);
		CloudApplication biz = null;
		if (!StringUtils.hasLength(serviceID)) {
			biz = serviceBO.getApplicationBO().loadByName(action.getApplication());
			// An unknown application name returns null here, and the parent logs
			// SERVICE_BIZ_MISSED.
			if (biz == null) return null;
			serviceID = biz.getUuid();
		}
		PaymentSchedule pschedule = new PaymentSchedule();
		pschedule.setServiceID(serviceID);
		// indexOf uses PaymentSchedule equality against a probe that carries only this serviceID.
		// A miss flags SERVICE_NOT_DEPLOYED.
		if (service.getServiceOptions().indexOf(pschedule) < 0) {
			logger.error("Firm service {} is not deployed.", serviceID);
			action.fieldError("SERVICE", "SERVICE_NOT_DEPLOYED");
		}
		// Reuses the application found by name. Otherwise it loads by the supplied serviceID.
		return biz == null ? serviceBO.getApplicationBO().load(serviceID) : biz;
	}

	@Override
	protected String themeBiz(FirmInformation organ, FirmService service, CloudApplication biz, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		// Uses the application's uuid as the theme group. activatedTheme yields the first theme
		// marked active (name equals value), or "" when none is.
		return activatedTheme(service, biz.getUuid());
	}

	@Override
	protected final WebDataService service(FirmInformation organ, FirmService service, CloudApplication biz, String theme, AbstractBaseAction action, Map<String, Object> inputParams)
			throws WebOSBOException {
		// The "activated" param defaults to false.
		if (serviceBO.themeApplied(service, biz.getUuid(), theme, activated(action, inputParams))) {
			// These request params set the firm and service for the "firmpaydeploytheme" service
			// run next, so they must be put first.
			action.getRequestParams().put("firmPaidId", organ.getOrganId());
			action.getRequestParams().put("serviceID", biz.getUuid());
			action.serviceExecute("firmpaydeploytheme", false);
		}
		// Returns the firm service whether or not deployment ran.
		return new ObjectWebDataservice(service);
	}
}
