/*
 * Abstract base for account sign-up handlers, built on UserCreateAbstraction with
 * FirmAccountModel. It reads the e-mail, notification and activation switches from the loaded ini
 * configuration and checks the ACCOUNT-LIMITATION restriction. In accountCreation it collects
 * default roles, writes them to the account with its activation status, registers the user key and
 * pushes an AccountCreateMessage event. Subclasses can override roleAllowed and getFirmContext to
 * change which roles departments may grant and which firm context is used.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.bo.FirmDepartmentBO;
import com.inet.xportal.nosql.web.message.AccountCreateMessage;
import com.inet.xportal.nosql.web.model.FirmAccountModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.license.RestrictionFactory;
import com.inet.xportal.web.security.AccountStatus;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Handler account signup including user registration
 * 
 *
 */
public abstract class AccountCreateAbstraction
		extends UserCreateAbstraction<FirmAccountModel> {

	@Inject
	protected FirmDepartmentBO departBO;

	@Override
	protected boolean emailEnabled() {
		return ConfigureLoader.INSTANCE.ini().isEmailEnabled()
				? true : false;

	}

	@Override
	protected boolean notifyEnabled() {
		return ConfigureLoader.INSTANCE.ini().isNotifyEnabled()
				? true : false;
	}

	/**
	 * Maps the ini activation flag to an AccountStatus name, ACTIVATED when true and INACTIVATED
	 * otherwise; updateDefaultRole receives this string.
	 */
	protected String accountActivated() {
		return ConfigureLoader.INSTANCE.ini().isAccountActivated()
				? AccountStatus.ACTIVATED.name()
				: AccountStatus.INACTIVATED.name();
	}

	/**
	 * @see com.inet.xportal.nosql.web.dataservice.UserCreateAbstraction#emailQuota(com.inet.xportal.web.action.AbstractBaseAction,
	 *      Map)
	 */
	@Override
	protected String emailQuota(AbstractBaseAction action,
			Map<String, Object> params) {
		// Reads the emailQuota request parameter as a string, without parsing it.
		return XParamUtils.getString("emailQuota", params);
	}

	/**
	 * @see com.inet.xportal.nosql.web.dataservice.UserCreateAbstraction#AccountRestriction(com.inet.xportal.web.action.AbstractBaseAction)
	 */
	@Override
	protected boolean AccountRestriction(AbstractBaseAction action) {
		return RestrictionFactory.INSTANCE.restriction(
				new String[] {"ACCOUNT-LIMITATION"}, action);
	}

	/**
	 * If the department selected, it will replace defined roles for performing
	 * profile security.
	 * 
	 * @param departments
	 * @param firm
	 * @param SiteID
	 * @param action
	 * @param params
	 * @throws WebOSBOException
	 */
	protected void departmentBuilder(List<String> departments, String firm,
			String SiteID, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		// Delegates to SiteProfileUtil with the department request parameter and roleAllowed().
		// accountCreation reads the roles it adds to the departments list as the account's default
		// roles.
		SiteProfileUtil.departmentBuilder(this.departBO, departments,roleAllowed(), firm, SiteID,
				XParamUtils.getString("department", params));
	}

	/**
	 * Roles allowed while building departments, none by default
	 * 
	 * @return List
	 */
	protected List<String> roleAllowed() {
		return null;
	}

	@Override
	protected void accountCreation(SiteDataModel site,
			BaseUserModel profile, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		/*
		 * departments roles to collect and set as default roles
		 */
		List<String> roles = new ArrayList<>();
		this.departmentBuilder(roles, this.getFirmContext(action),
				site.getPrefix(), action, params);

		// Department roles take precedence: if any were added, the roles parameter is ignored, and
		// this flag is passed on to updateDefaultRole.
		boolean departmentGiven = roles.size() > 0;

		if (!departmentGiven) {
			// no department roles, take the roles from params
			String paramRoles = XParamUtils.getString("roles", params);

			if (StringUtils.hasLength(paramRoles)) {
				// A value such as "editor,viewer" gives two roles; the items are not trimmed, so
				// "editor, viewer" leaves a leading space on the second.
				roles.addAll(CollectionUtils.asList(paramRoles.split(",")));
			}
		}

		logger.debug("Role update to this {} account", profile.getUsername());
		// The firm here comes from getFirmContext, which is the cached web context, while the
		// event pushed below uses action.getFirmPrefix().
		this.accountBO.updateDefaultRole(profile.getUsername(),
				profile.getFullname(), profile.getPhone(), departmentGiven,
				roles, this.getFirmContext(action), site.getPrefix(),
				this.accountActivated());
		// Register the user key with Lotus
		SiteProfileUtil.lotusProxy().userKeyRegister(profile.getUsername());
		// Push account event
		((PushEventBO) WebContext.INSTANCE.cache()
				.getBean(PushEventBO.class)).message(new AccountCreateMessage(
						site, profile, action.getFirmPrefix()));
	}

	protected String getFirmContext(AbstractBaseAction action) {
		return WebContext.INSTANCE.cache().getWebContext();
	}
}
