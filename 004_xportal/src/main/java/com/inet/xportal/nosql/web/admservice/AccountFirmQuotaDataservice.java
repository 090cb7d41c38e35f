/*
 * Sets the quota of one account in the caller's firm and site, and returns the updated account.
 * The username must be given and must resolve to an account under the action's firm and site
 * prefixes; otherwise a USERNAME violation is added and the request fails. The new quota is then
 * read from the request and saved under the account's own UUID.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("systemaccountquota")
@XPortalDataService(roles = "$firm_admin", description = "Account Firm service")
@XPortalPageRequest(uri = "system/account/quota", transaction = true, result = "json-xstream")
public class AccountFirmQuotaDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(AccountFirmQuotaDataservice.class);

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

		AccountDataModel account = accountBO.loadByUserPrefix(username, action.getFirmPrefix(), action.getSitePrefix());
		if (account == null) {
			logger.error("The username {} is not found in {} site.", username, action.getSitePrefix());
			action.getViolation().add(new ViolationDTO("USERNAME", "USERNAME", 1, "USERNAME_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// The current quota is the default, so a missing quota parameter rewrites the same value.
		// A negative value, say -1 against a stored 500, is also replaced by 500, so only 0 and
		// above can change the quota.
		int quota = XParamUtils.getInteger("quota", params, account.getQuota());
		if (quota < 0) {
			quota = account.getQuota();
		}
		account.setQuota(quota);
		accountBO.update(account.getUuid(), account);

		return new ObjectWebDataservice(account);
	}
}
