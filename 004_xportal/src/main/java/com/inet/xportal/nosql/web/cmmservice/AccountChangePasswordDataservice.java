/*
 * Changes the signed-in user's password through the configured user-profile handler. Validation
 * problems are reported as field errors on the action. The change itself runs in a
 * transaction-enabled request, and the outcome is reported as an IdentityDTO holding "SUCCESS" or
 * "FAIL". Any exception raised during the change is logged and turned into "FAIL" rather than
 * propagated.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("ldapfirmacctpassword")
@XPortalDataService(roles = "$community", description = "Account Firm service")
@XPortalPageRequest(uri = "system/account/passsword", inherit = true, transaction = true, result = "json-xstream")
public class AccountChangePasswordDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(AccountChangePasswordDataservice.class);

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The account being changed is always the current principal; no username is read from the
		// request parameters.
		String principal = SecurityUtil.getPrincipal();
		// Accounts the profile handler reports as external are flagged with an EXTERNAL_ACCOUNT
		// field error.
		if (ConfigureLoader.INSTANCE.ini().getHdlUserProfile().externalAccount(principal)) {
			logger.error("Your account is not supported.");
			action.fieldError("EXTERNAL_ACCOUNT", "EXTERNAL_UNSUPPORTED");
		}
		String newpass = XParamUtils.getString("newpass", params);
		String oldpass = XParamUtils.getString("oldpass", params);
		// Either password missing or empty (null or "") records a PASSWORD field error.
		if (!StringUtils.hasLength(newpass)
				|| !StringUtils.hasLength(oldpass)) {
			logger.error("The old and new password are required for this change.");
			action.fieldError("PASSWORD", "PASSWORD_UNMATCHED");
		}
		try {
			// Both domains come from the site loaded for the current context, combined with the
			// action's firm prefix, so the change targets that site's account and organisation
			// domains.
			SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
			SiteDataModel site = siteBO.loadByContext();
			ConfigureLoader.INSTANCE.ini().getHdlUserProfile().changePassword(
					SiteProfileUtil.getAccountDomain(site, action.getFirmPrefix()),
					SiteProfileUtil.getOrgDomain(site, action.getFirmPrefix()), principal, oldpass, newpass);
			return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
		} catch (Throwable e) {
			logger.error("The password change failed.", e);
		}
		return new ObjectWebDataservice(new IdentityDTO("FAIL"));
	}

}
