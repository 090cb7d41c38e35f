/*
 * Resolves roles and permissions from the cached account, found by user name. When no account
 * exists, it falls back to community roles built from the site prefix. baseRoles strips the site
 * prefix from the roles that carry it.
 */
package com.inet.xportal.web.security.impl;

import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.CacheAccountDTO;
import com.inet.xportal.web.security.CloudRoleService;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleRoleService implements CloudRoleService {
  private static Logger logger = LoggerFactory.getLogger(SimpleRoleService.class);
  
  /**
   * With site prefix "abc" and community role "member", this returns "abc_member,xsite_member". It
   * returns "" for limited access outside anonymous mode, or when site members are restricted.
   */
  protected final String communityRole(boolean useLimited) {
    final StringBuilder roles = new StringBuilder("");
    // Community roles are added for unlimited access or in anonymous mode.
    if (!useLimited || CloudAASService.INSTANCE.cache().isAnonymous()) {
      String communityRole = AclManager.INSTANCE.getRole("$community");
      if (!OrganizationManager.INSTANCE.memberRestricted(WebContext.INSTANCE.cache().getWebContext())) {
        roles.append(WebContext.INSTANCE.cache().getSitePrefix()).append("_").append(communityRole).append(",");
        roles.append("xsite").append("_").append(communityRole);
        logger.debug("Community {} role.", roles.toString());
      }
    }
    return roles.toString();
  }

  /**
   * Get all site roles that has prefix equals site name.
   * In a site, it called base role.
   */
  @Override
  public final List<String> baseRoles(String cidName, String userName, boolean limited) {
    // With prefix "abc", the roles "abc_admin,xsite_member" give ["admin"]. Adding 1 to start
    // skips the underscore. It returns null when no roles are found.
    String segmentRoles = this.getRoles(cidName, userName, limited);
    if (StringUtils.hasLength(segmentRoles)) {
      List<String> returnRoles = new ArrayList<>();
      int start = WebContext.INSTANCE.cache().getSitePrefix().length();
      String[] roles = segmentRoles.split(",");
      for (String role : roles) {
        if (role.startsWith(WebContext.INSTANCE.cache().getSitePrefix() + "_")) {
          returnRoles.add(role.substring(start + 1));
        }
      }
      return returnRoles;
    }
    return null;
  }
  
  @Override
  public List<String> roleAccountBuilder(Object principal) {
    // This implementation adds no account roles, so it returns an empty list.
    final List<String> vsitRoles = new ArrayList<>();
    return vsitRoles;
  }
 
  @Override
  public String getRoles(String cidName, String userName, boolean limited) {
    logger.debug("Simple role is building for {} user ", userName);
    CacheAccountDTO account = (CacheAccountDTO)getAccount(cidName, userName);
    // The account's roles are returned as they are, even if empty. Community roles are used only
    // when there is no account.
    if (account != null) {
        logger.debug("Get role from default account: {}", account.getRoles());
        return account.getRoles();
    }
    return communityRole(limited);
  }

  @Override
  public String getPermissions(String cidName, String userName, boolean external) {
    CacheAccountDTO account = (CacheAccountDTO)getAccount(cidName, userName);
    if (account != null) {
        return account.getPermissions();
    }
    return null;
  }

  @Override
  public Object getAccount(String cidName, String userName) {
    // The cid name is ignored, and accounts are keyed by user name only.
    return (Object) CloudAASService.INSTANCE.cache().getItem(userName);
  }
}
