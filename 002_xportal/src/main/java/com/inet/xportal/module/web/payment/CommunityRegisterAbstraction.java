/*
 * Registers a user into the community firm, whose prefix is taken from the service context's
 * collaboration setting rather than from the request. The service method loads that firm and
 * registers the user name with the firm's services. It then runs the subclass hook business and
 * answers with the firm's home URL. getFirmProfile draws the site profile from the same firm
 * record. When the firm or the URL is missing, the registered user object is returned instead.
 */
package com.inet.xportal.module.web.payment;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.module.datacenter.bo.ApplicationClusterBO;
import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.data.UserRegisterForm;
import com.inet.xportal.nosql.web.dataservice.UserCreateAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class CommunityRegisterAbstraction extends UserCreateAbstraction<UserRegisterForm> {

	@Inject
	private ApplicationClusterBO clusterBO;
	@Inject
	private FirmInformationBO firmBO;
	@Inject
	private FirmServiceBO serviceBO;

	/**
	 * The prefix comes only from configuration, so every request resolves to the same firm and
	 * both parameters are ignored.
	 */
	protected String getFirmPrefix(final AbstractBaseAction action, final Map<String, Object> requestParams)
			throws WebOSBOException {
		return ConfigureLoader.INSTANCE.serviceContext().collaborataion();
	}

	/**
	 * Always false for community registration, and final so subclasses cannot turn the restriction
	 * on.
	 */
	protected final boolean AccountRestriction(final AbstractBaseAction action) {
		return false;
	}

	@Override
	protected final FirmProfileDTO getFirmProfile(final SiteDataModel model, final String prefix,
			final AbstractBaseAction action, final Map<String, Object> requestParams) {
		// A firm stored under the prefix wins; the passed site model is returned unchanged only
		// when no firm is found.
		final FirmInformation firm = firmBO.loadByPrefix(prefix);
		if (firm != null) {
			return FirmServiceUtil.copy2Site(firm);
		}

		return model;
	}

	/**
	 * Called after the user name is registered with the firm's services and before the callback
	 * URL is resolved, so an exception here stops the response.
	 */
	protected abstract void business(FirmInformation firm, BaseUserModel register, AbstractBaseAction action,
			Map<String, Object> requestParams) throws WebOSBOException;

	protected final WebDataService service(final BaseUserModel register, final AbstractBaseAction action,
			final Map<String, Object> requestParams) throws WebOSBOException {

		// With no firm for the configured prefix, service registration, business and the callback
		// lookup are all skipped and the user is returned.
		final FirmInformation firm = firmBO.loadByPrefix(getFirmPrefix(action, requestParams));
		if (firm != null) {
			serviceBO.registerService(firm, register.getUsername());

			business(firm, register, action, requestParams);

			final String callBackUrl = clusterBO.homeIndex(getFirmPrefix(action, requestParams));

			logger.debug("Load url callback of {} with {} prefix", callBackUrl, getFirmPrefix(action, requestParams));

			// A null or empty home URL falls through to returning the registered user rather than
			// a redirect target.
			if (StringUtils.hasLength(callBackUrl)) {
				return new ObjectWebDataservice(callBackUrl);
			}
		}

		return new ObjectWebDataservice(register);
	}
}
