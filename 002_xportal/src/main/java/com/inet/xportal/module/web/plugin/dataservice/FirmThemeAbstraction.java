package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.data.PaymentSchedule;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * abstraction for theme management.
 *
 * @param <T>
 *            business object
 */
public abstract class FirmThemeAbstraction<T> extends PluginSubfirmAbstraction {

	@Inject
	protected FirmServiceBO				serviceBO;

	@Inject
	protected FirmInformationBO			firmBO;

	/**
	 * business object.
	 *
	 * @param organ
	 *            the organization.
	 * @param service
	 *            firm service.
	 * @param action
	 *            action context.
	 * @param inputParams
	 *            the input context.
	 * @return input business entity.
	 * @throws WebOSBOException
	 */
	protected abstract T getBiz(FirmInformation organ, FirmService service, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException;

	/**
	 * theme deployed from business.
	 *
	 * @param organ
	 *            the organization.
	 * @param service
	 *            firm service.
	 * @param biz
	 *            business entity.
	 * @param action
	 *            action context.
	 * @param inputParams
	 *            the input context.
	 * @return theme name.
	 * @throws WebOSBOException
	 */
	protected abstract String themeBiz(FirmInformation organ, FirmService service, T biz, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException;

	/**
	 * service ID by group.
	 *
	 * @param service
	 *            firm service.
	 * @param group
	 *            group identifier.
	 * @return service ID.
	 */
	protected final String getServiceID(FirmService service, String group) {
		// Returns "" when the group is empty or there are no service options; otherwise the first
		// option available for the group wins, so option order matters.
		if (StringUtils.hasLength(group) && !CollectionUtils.isEmpty(service.getServiceOptions())) {
			for (PaymentSchedule ser : service.getServiceOptions()) {
				if (ser.available(group)) {
					return ser.getServiceID();
				}
			}
		}
		return "";
	}

	/**
	 * activated theme.
	 *
	 * @param service
	 *            firm service.
	 * @param group
	 *            group identifier.
	 * @return the activated theme name.
	 */
	protected final String activatedTheme(FirmService service, String group) {
		// Returns "" for an empty group or when no theme is flagged. The map has no defined order,
		// so if several themes are flagged the one met first is returned.
		if (StringUtils.hasLength(group)) {
			Map<String, Boolean> themes = availableThemes(service, group);
			for (String theme : themes.keySet()) {
				if (themes.get(theme)) {
					return theme;
				}
			}
		}
		return "";
	}

	/**
	 * available themes.
	 *
	 * @param service
	 *            firm service.
	 * @param group
	 *            group identifier.
	 * @return the available themes.
	 */
	protected final Map<String, Boolean> availableThemes(FirmService service, String group) {
		// A theme counts as active when its name equals its value, e.g. name "blue" with value
		// "blue" gives true, any other value gives false. A later entry with the same name
		// overwrites an earlier one. group must not be null.
		Map<String, Boolean> maps = new HashMap<>();
		if (!CollectionUtils.isEmpty(service.getThemes())) {
			for (PairValueGroup ser : service.getThemes()) {
				if (group.equals(ser.getGroup())) {
					maps.put(ser.getName(), ser.getName().equals(ser.getValue()));
				}
			}
		}
		return maps;
	}

	/**
	 * flag for activation.
	 *
	 * @param action
	 *            the action context.
	 * @param inputParams
	 *            the input context.
	 * @return flag true is activated otherwise.
	 */
	protected boolean activated(AbstractBaseAction action, Map<String, Object> inputParams) {
		// Defaults to false when the "activated" parameter is absent.
		return XParamUtils.getBoolean("activated", inputParams, Boolean.FALSE);
	}

	/**
	 * organization ID.
	 *
	 * @param siteDataModel
	 *            dataset.
	 * @param doamin
	 *            subfirm domain.
	 * @param action
	 *            action context.
	 * @param inputParams
	 *            the input context.
	 * @return organization ID.
	 */
	protected String getOrganId(SiteDataModel siteDataModel, SubFirmProfile doamin, AbstractBaseAction action, Map<String, Object> inputParams) {
		// Subclasses may override this to take the organization from the request; by default it
		// comes from the site and the subfirm domain.
		return FirmServiceUtil.getOrganId(siteDataModel, doamin);
	}

	/**
	 * Template flow: load the firm, check its registration, load the firm service, build the
	 * business entity, resolve its theme, then hand everything to the subclass.
	 */
	@Override
	protected final WebDataService service(SiteDataModel siteDataModel, SubFirmProfile doamin, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		String organId = getOrganId(siteDataModel, doamin, action, inputParams);
		FirmInformation organ = firmBO.loadByOrganId(organId);
		// Only a status equal to APPROVED's name counts as registered. A missing record is logged
		// by id, an existing one by name.
		if (organ == null || !PaymentStatus.APPROVED.name().equals(organ.getStatus())) {
			logger.error("Firm {} is not registered.", organ == null ? organId : organ.getOrgName());
			action.fieldError("ORGANIZATION", "ORGANIZATION_UNREGISTERED");
		}
		FirmService service = serviceBO.loadByOrgId(organId);
		if (service == null || CollectionUtils.isEmpty(service.getThemes())) {
			// In this branch service may be null, and it is passed unchanged to getBiz, themeBiz
			// and the final step.
			T biz = getBiz(organ, service, action, inputParams);
			if (biz == null) {
				logger.error("Firm business is empty.");
				action.fieldError("SERVICE", "SERVICE_BIZ_MISSED");
			}
			// getBiz must run before themeBiz, because the theme is resolved from the entity it
			// returns.
			return service(organ, service, biz, themeBiz(organ, service, biz, action, inputParams), action, inputParams);
		} else {
			T biz = getBiz(organ, service, action, inputParams);
			if (biz == null) {
				logger.error("Firm business is empty.");
				action.fieldError("SERVICE", "SERVICE_BIZ_MISSED");
			}
			return service(organ, service, biz, themeBiz(organ, service, biz, action, inputParams), action, inputParams);
		}
	}

	/**
	 * service.
	 *
	 * @param organ
	 *            firm information
	 * @param service
	 *            firm service.
	 * @param biz
	 *            business entity.
	 * @param theme
	 *            theme name
	 * @param action
	 *            action context.
	 * @param inputParams
	 *            the input context.
	 * @return web content.
	 * @throws WebOSBOException
	 */
	protected abstract WebDataService service(FirmInformation organ, FirmService service, T biz, String theme, AbstractBaseAction action, Map<String, Object> inputParams)
			throws WebOSBOException;
}
