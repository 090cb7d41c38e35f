/*
 * Deletes one user account of the caller's firm and site for a firm administrator, and returns the
 * account as it was before removal. Checks run in order: a username must be sent, it must not be
 * the caller's own principal, and it must load under the action's firm and site prefixes. Each
 * failed check adds a USERNAME violation to the action and throws. Removal runs only after the
 * load succeeds, so the response and the system log carry the deleted data.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("ldapfirmacctdelete")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Account Firm service")
@XPortalPageRequest(uri = "system/account/delete", transaction = true, result = "json-xstream")
public class AccountFirmDeleteDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(AccountFirmDeleteDataservice.class);

	@Inject
	private AccountBO accountBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String username = XParamUtils.getString("username", params);
		if (!StringUtils.hasLength(username)) {
			logger.error("The username is required.");
			action.getViolation().add(new ViolationDTO("USERNAME", "USERNAME", 1, "USERNAME_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// The comparison ignores case, so a caller logged in as alice cannot delete ALICE either.
		if (SecurityUtil.getPrincipal().equalsIgnoreCase(username)) {
			logger.error("The usern is not your account.");
			action.getViolation().add(new ViolationDTO("USERNAME", "USERNAME", 1, "USERNAME_INVALIDATE"));
			throw new WebOSBOException("Bad request!");
		}

		// Loading first confirms that the account belongs to this firm and site. It also keeps a
		// copy to return and log once the record is gone.
		AccountDataModel account = accountBO.loadByUserPrefix(username, action.getFirmPrefix(), action.getSitePrefix());
		if (account == null) {
			logger.error("The username {} is not found in {} site.", username, action.getSitePrefix());
			action.getViolation().add(new ViolationDTO("USERNAME", "USERNAME", 1, "USERNAME_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		accountBO.removeByUserPrefix(username, action.getFirmPrefix(), action.getSitePrefix());
		return new ObjectWebDataservice(account);
	}

	@Override
	protected JSONObject systemLogBuilder(Object rs) {
		return rs != null ? JSONObject.fromObject(rs) : super.systemLogBuilder(rs);
	}
}
