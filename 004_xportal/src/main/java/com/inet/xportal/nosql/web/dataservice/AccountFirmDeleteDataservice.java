/*
 * Removes a user account from the caller's firm and site. It first checks that a username is
 * given, that it is not the signed-in principal, and that the account exists. It then deletes the
 * user from the user-profile handler configured in ConfigureLoader, using account and organisation
 * domains derived from the site. Last, it removes the stored account record. The account loaded
 * before deletion is returned as JSON.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delete the user account.
 */
@Named("ldapfirmacctdelete")
@XPortalPageRequest(uri = "system/account/delete", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Account Firm service")
public class AccountFirmDeleteDataservice extends DataServiceMarker {

   private static final Logger logger = LoggerFactory.getLogger(AccountFirmDeleteDataservice.class);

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

      // The comparison ignores case, so a caller signed in as 'Admin' is also refused for 'admin'.
      // This keeps an admin from deleting the account currently in use.
      if (SecurityUtil.getPrincipal().equalsIgnoreCase(username)) {
         logger.error("The usern is not your account.");
         action.getViolation().add(new ViolationDTO("USERNAME", "USERNAME", 1, "USERNAME_INVALIDATE"));
         throw new WebOSBOException("Bad request!");
      }

      AccountDataModel account = this.accountBO.loadByUserPrefix(username, action.getFirmPrefix(),
            action.getSitePrefix());
      if (account == null) {
         logger.error("The username {} is not found in {} site.", username, action.getSitePrefix());
         action.getViolation().add(new ViolationDTO("USERNAME", "USERNAME", 1, "USERNAME_NOT_FOUND"));
         throw new WebOSBOException("Bad request!");
      }

      // SiteBO comes from the shared bean cache rather than by injection. The site is loaded by
      // the action's site id so that the domains passed below can be derived.
      SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
      SiteDataModel site = siteBO.load(action.getSiteID());

      // The profile-handler deletion runs before the local record is removed, so if it throws, the
      // stored account record stays in place.
      ConfigureLoader.INSTANCE.ini().getHdlUserProfile().deleteAccount(
            SiteProfileUtil.getAccountDomain(site, site.getFirmContext()),
            SiteProfileUtil.getOrgDomain(site, site.getFirmContext()), username, false, true);

      this.accountBO.removeByUserPrefix(username, action.getFirmPrefix(), action.getSitePrefix());
      return new ObjectWebDataservice(account);
   }
}
