/*
 * Builds a user's comma-separated role string for a firm. The string starts from the community
 * roles. If the account is found and ACTIVATED, its own roles are added, and the roles borrowed
 * through delegation are added after them. If no account is found, only the delegated roles are
 * added. roleAccountBuilder supplies plain role names, from department ACL entries or else from
 * the account's own roles field. Both getRoles and delegatorRoles expand each name into
 * site-scoped and xsite-scoped forms.
 */
package com.inet.xportal.nosql.web.security;

import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.AccountDelegateBO;
import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.AccountDelegate;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.AccountStatus;
import com.inet.xportal.web.security.impl.SimpleRoleService;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoSQLRoleService extends SimpleRoleService {

  private final Logger logger = LoggerFactory.getLogger(NoSQLRoleService.class);

  private final AccountBO accountBO = WebContext.INSTANCE.cache().getBean(AccountBO.class);

  private final FirmACLBO aclBO = WebContext.INSTANCE.cache().getBean(FirmACLBO.class);

  private final AccountDelegateBO delegateBO = WebContext.INSTANCE.cache().getBean(AccountDelegateBO.class);

  @Override
  public AccountDataModel getAccount(String firm, String username) {
    // checkUserFirm ties the account lookup to the given firm, so null means no matching account
    // for that user in this firm.
    return accountBO.checkUserFirm(username, firm);
  }

  public List<String> roleAccountBuilder(Object accountWebEntity) {

    final List<String> roles = new ArrayList<>();
    // The result is empty for a null or non-AccountDataModel value, for a missing site, for a user
    // the profile handler does not report as activated, and for any status other than ACTIVATED.
    if (accountWebEntity == null || !(accountWebEntity instanceof AccountDataModel)) {
      return roles;
    }

    AccountDataModel model = (AccountDataModel) accountWebEntity;

    SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
    if (site == null) {
      return roles;
    }

    if (ConfigureLoader.INSTANCE.ini().getHdlUserProfile().userActivated(SiteProfileUtil.getAccountDomain(site), //
        SiteProfileUtil.getOrgDomain(site), //
        model.getUsername()) //
        && AccountStatus.ACTIVATED.name().equalsIgnoreCase(model.getStatus())) {
      List<String> list = aclBO.queryRoleByDepartment(model.getFirmContext(), model.getPrefix(), model.getDepartments());
      // Department ACL roles take precedence, and the account's own roles field is read only when
      // the ACL query returns nothing. For example, " admin, user ,admin" gives [admin, user]
      // after trimming and removing duplicates.
      if (CollectionUtils.isEmpty(list)) {
        if (StringUtils.hasLength(model.getRoles())) {
          String[] accRole = model.getRoles().trim().split(",");
          for (String role : accRole) {
            if (!roles.contains(role.trim()))
              roles.add(role.trim());
          }
        }
      } else {
        for (String role : list) {
          if (!roles.contains(role.trim()))
            roles.add(role.trim());
        }
      }
    }

    return roles;
  }

  public String getRoles(String firm, String username, boolean nullable) {
    String roles = communityRole(nullable);
    logger.debug("NoSQLRoleService is building {}", roles);
    // comma starts empty unless community roles already exist, which keeps the result from
    // starting with a separator.
    String comma = "";
    if (StringUtils.hasLength(roles)) {
      comma = ",";
    }

    // Build roles
    String sitePrefix = WebContext.INSTANCE.cache().getSitePrefix();
    AccountDataModel account = getAccount(firm, username);
    // A user with no account in this firm can still get roles through delegation.
    if (account == null) { // go to delegation
      roles = delegatorRoles(firm, username, roles, sitePrefix);
    } else {
      // An account that is not ACTIVATED skips delegation as well, so it keeps only the community
      // roles.
      if (AccountStatus.ACTIVATED.name().equalsIgnoreCase(account.getStatus())) {
        logger.debug("Account role building...");
        List<String> _roles = roleAccountBuilder(account);
        for (String role : _roles) {
          // "*" is appended unchanged. Any other role is expanded into two entries, so with site
          // prefix s1 the role editor becomes "s1_editor,xsite_editor".
          if ("*".equals(role))
            roles += comma + role;
          else
            roles += comma + sitePrefix + "_" + role + "," + "xsite" + "_" + role;
          comma = ",";
        }

        roles = delegatorRoles(firm, username, roles, sitePrefix);
      }
    }
    logger.debug("Role {} of {} user", roles, username);
    return roles;
  }

  /**
   * Returns roles unchanged when there is no site or the user is not activated. Otherwise it
   * appends, in expanded form, the roles borrowed from the accounts in the delegation records.
   */
  protected final String delegatorRoles(String firm, String username, String roles, String sitePrefix) {
    SiteDataModel site = WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
    if (site == null) {
      return roles;
    }

    if (ConfigureLoader.INSTANCE.ini().getHdlUserProfile().userActivated(SiteProfileUtil.getAccountDomain(site), //
        SiteProfileUtil.getOrgDomain(site), //
        username)) {
      SearchDTO dto = delegateBO.roleQuery(firm, username);
      if (dto != null && dto.getTotal() > 0) {
        List<String> temp = new ArrayList<>();
        for (AccountDelegate delegate : (List<AccountDelegate>) dto.getItems()) {
          // The delegation record's username is resolved within the same firm. A record whose
          // account is missing, or whose account yields no roles, adds nothing.
          AccountDataModel model = getAccount(firm, delegate.getUsername());
          if (model != null) {
            List<String> accountRoles = roleAccountBuilder(model);
            if (CollectionUtils.isEmpty(accountRoles)) {
              continue;
            }
            logger.debug("Account {} roles {} ", model, accountRoles.toString());
            // A delegation with no role list grants all of the account's roles. Otherwise only the
            // listed roles that the account holds are kept, and temp holds no duplicates across
            // delegations.
            if (CollectionUtils.isEmpty(delegate.getRoles())) {
              ListUtils.copy(accountRoles, temp, true);
            } else {
              for (String role : delegate.getRoles()) {
                logger.debug("Is role {} found {} account roles?", role, model);
                if (accountRoles.contains(role) && !temp.contains(role)) {
                  temp.add(role);
                  logger.debug("Role {} is added.", role);
                }
              }
            }
          }

        }

        if (temp.size() > 0) {
          String comma = "";
          // The separator is recomputed from the incoming string, because roles may be empty when
          // getRoles passes community roles only.
          if (StringUtils.hasLength(roles)) {
            comma = ",";
          }
          for (String role : temp) {
            if ("*".equals(role))
              roles += comma + role;
            else
              roles += comma + sitePrefix + "_" + role + "," + "xsite" + "_" + role;
            comma = ",";
          }
        }

      }
    }

    return roles;
  }

}
