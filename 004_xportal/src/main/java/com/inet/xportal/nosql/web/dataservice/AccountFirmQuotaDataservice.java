/*
 * Sets the storage quota of one account in the caller's firm and site. The username must be given
 * and must resolve to an account. The quota parameter defaults to the account's current quota. An
 * out-of-range value leaves the quota unchanged instead of failing the request. The account is
 * saved and returned as JSON.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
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

/**
 * Allocate quota.
 */
@Named("systemaccountquota")
@XPortalPageRequest(uri = "system/account/quota", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Account Firm service")
public class AccountFirmQuotaDataservice extends DataServiceMarker {

   private static final Logger logger = LoggerFactory.getLogger(AccountFirmQuotaDataservice.class);

   @Inject
   private AccountBO accountBO;

   @Override
   protected WebDataService service(final AbstractBaseAction action, Map<String, Object> data)
         throws WebOSBOException {
      String username = XParamUtils.getString("username", data);

      if (!StringUtils.hasLength(username)) {
         logger.error("The username is required.");
         action.getViolation().add(new ViolationDTO("USERNAME", "USERNAME", 1, "USERNAME_MISSED"));
         throw new WebOSBOException("Bad request!");
      }

      AccountDataModel account = this.accountBO.loadByUserPrefix(username, action.getFirmPrefix(),
            action.getSitePrefix());
      if (account == null) {
         logger.error("The username {} is not found in {} site.", username, action.getSitePrefix());
         action.getViolation().add(new ViolationDTO("USERNAME", "USERNAME", 1, "USERNAME_NOT_FOUND"));
         throw new WebOSBOException("Bad request!");
      }

      int quota = XParamUtils.getInteger("quota", data, account.getQuota());

      // A quota is reset to the current value when it is negative, or when the cached quotation is
      // positive and the quota is above that quotation times 1024. For example, with a quotation
      // of 5 the cap is 5120, so 6000 keeps the old quota while 5000 is stored. A quotation of
      // zero or less sets no upper bound.
      if (quota < 0 || (WebContext.INSTANCE.cache().getQuotation() > 0
            && quota > WebContext.INSTANCE.cache().getQuotation() * 1024)) {
         quota = account.getQuota();
      }

      // The account is written even when the quota did not change.
      account.setQuota(quota);
      this.accountBO.update(account.getUuid(), account);
      return new ObjectWebDataservice(account);
   }
}
