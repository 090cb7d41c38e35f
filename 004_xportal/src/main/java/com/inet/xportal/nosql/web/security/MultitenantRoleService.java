/*
 * Gathers role prefixes from every registered multitenant role provider class, both for the user
 * and for the accounts linked to the user by delegation records. It returns an empty list when no
 * provider classes are configured, when no site is bound to the context, or when the site's user
 * profile handler does not report the user as activated. For each provider the user's own roles
 * are copied first, and then the roles of each delegation record are added.
 */
package com.inet.xportal.nosql.web.security;

import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.nosql.web.bo.AccountDelegateBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDelegate;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cache.MultitenantManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.CloudMultitenant;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultitenantRoleService implements CloudMultitenant {

  private final Logger logger = LoggerFactory.getLogger(MultitenantRoleService.class);

  /**
   * The bean is fetched when the instance is constructed, so the WebContext cache must already be
   * filled at that point.
   */
  private final AccountDelegateBO delegateBO = WebContext.INSTANCE.cache().getBean(AccountDelegateBO.class);

  @Override
  public List<String> getRolePrefix(String username, String firm, boolean nullable) {
    List<String> roles = new ArrayList<>();
    logger.debug("Multitenant roles are building...");
    if (CollectionUtils.isEmpty(MultitenantManager.INSTANCE.multitenant().getRoles())) {
      return roles;
    }

    SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
    if (site == null) {
      return roles;
    }

    if (ConfigureLoader.INSTANCE.ini().getHdlUserProfile().userActivated(SiteProfileUtil.getAccountDomain(site), //
        SiteProfileUtil.getOrgDomain(site), //
        username)) {
      // The delegation query runs once and its result is reused for every provider class.
      SearchDTO dto = delegateBO.roleQuery(firm, username);
      List<Class> classes = (List<Class>) (List) MultitenantManager.INSTANCE.multitenant().getRoles();
      for (Class clazz : classes) {
        // Provider classes are resolved through the bean cache, and a class with no bean is
        // skipped.
        CloudMultitenant multitenant = (CloudMultitenant) WebContext.INSTANCE.cache().getBean(clazz);
        logger.debug("Multitenant role {} is query {}!", clazz, multitenant);
        if (multitenant == null) {
          continue;
        }

        List<String> tenantRoles = multitenant.getRolePrefix(username, firm, nullable);
        if (!CollectionUtils.isEmpty(tenantRoles)) {
          logger.debug("Copy roles {} to request.", tenantRoles);
          ListUtils.copy(tenantRoles, roles, true);
        }

        if (dto != null && dto.getTotal() > 0) {
          for (AccountDelegate delegate : (List<AccountDelegate>) dto.getItems()) {
            List<String> accountRoles = multitenant.getRolePrefix(delegate.getUsername(), firm, nullable);
            if (CollectionUtils.isEmpty(accountRoles)) {
              continue;
            }
            logger.debug("Account {} roles {} ", delegate.getUsername(), accountRoles.toString());
            // A delegation with no role list passes on all of that account's roles. Otherwise only
            // the listed roles that the account actually holds are added. For example, listed
            // [a,b] and account roles [b,c] add only b.
            if (CollectionUtils.isEmpty(delegate.getRoles())) {
              ListUtils.copy(accountRoles, roles, true);
            } else {
              for (String role : delegate.getRoles()) {
                logger.debug("Is role {} found {} account roles ?", role, delegate.getUsername());
                // The contains check stops a role granted through several delegations or providers
                // from being added twice.
                if (accountRoles.contains(role) && !roles.contains(role)) {
                  roles.add(role);
                  logger.debug("Role {} is added.", role);
                }
              }
            }
          }
        }
      }
    }
    return roles;
  }

}
