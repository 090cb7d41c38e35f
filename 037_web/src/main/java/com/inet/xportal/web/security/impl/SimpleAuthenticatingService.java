/*
 * Builds Shiro authentication info for a user. serviceAuthentication checks the password against
 * the cached account, then getAttributes merges roles from the primary and extra role services
 * with the attribute service's data. Login-specific attributes are added afterwards, so a
 * profile's display name replaces the default alias. buildAuthenticationInfo then resets the
 * user's multitenant holder, publishes authenticated messages unless this is a dialog login, and
 * wraps the user name and attributes into a principal collection. The role, multitenant and
 * restriction collaborators are shared state set through setters.
 */
package com.inet.xportal.web.security.impl;

import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.bo.PushSynEventBO;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.MultitenantManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.CacheAccountDTO;
import com.inet.xportal.web.message.AuthenticatedMessage;
import com.inet.xportal.web.message.AuthenticatedSynMessage;
import com.inet.xportal.web.security.CloudAppRestriction;
import com.inet.xportal.web.security.CloudAuthenticatingService;
import com.inet.xportal.web.security.CloudMultitenant;
import com.inet.xportal.web.security.CloudRoleService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.OauthProfileUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.pac4j.core.profile.CommonProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleAuthenticatingService implements CloudAuthenticatingService {
  
  private static Logger logger = LoggerFactory.getLogger(SimpleAuthenticatingService.class);
  /**
   * Defaults to SimpleRoleService. If it is set to null, getAttributes skips the primary roles.
   */
  private CloudRoleService roleService = new SimpleRoleService();
  /**
   * Each of these optional collaborators is disabled while null: no extra roles, no tenant
   * prefixes and no app-key check.
   */
  private CloudRoleService roleExService = null;
  private CloudMultitenant roleMultitenant = null;
  private CloudAppRestriction appRestriction = null;
  
  @Override
  public void setRoleService(CloudRoleService roleService) {
    this.roleService = roleService;
  }
  
  @Override
  public CloudRoleService getRoleService() {
    return roleService;
  }
  
  @Override
  public void setExRoleService(CloudRoleService roleExService) {
    this.roleExService = roleExService;
  }

  @Override
  public void setRoleMultitenant(CloudMultitenant roleMultitenant) {
    this.roleMultitenant = roleMultitenant;
  }

  @Override
  public void setAppRestriction(CloudAppRestriction appRestriction) {
    this.appRestriction = appRestriction;
  }

  @Override
  public boolean restriction(String cidName, String userName) {
    // Returns true unless a cid name is given and a restriction is configured. For example, an
    // empty cidName yields true without any check.
    if (StringUtils.hasLength(cidName)) {
      if (appRestriction != null) {
        // This is an application login, just compare the with application key.
        return appRestriction.matchedAppKey(cidName, userName);
      }
    }
    return true;
  }
  
  /**
   * Builder multitenant role.
   * @param userName User account ID.
   * @param firm Firm (enterprise) prefix.
   * @param limited It is a partner proxy access or not.
   * @return Multitenant role. If the multitenant role not set. It return a empty array.
   */
  @Override
  public List<String> multitenantRoleBuilder(String userName, String firm, boolean limited) {
    if (roleMultitenant != null) {
      return roleMultitenant.getRolePrefix(userName, firm, limited);
    }
    return new ArrayList<String>();
  }
  
  /**
   * Merges role strings by comma, so "abc_admin" from the primary service and "abc_user" from the
   * extra service give "abc_admin,abc_user". Values from the attribute service are copied
   * afterwards and replace any key of the same name, including "roles". Entries with null values
   * are skipped.
   */
  protected Map<String, Object> getAttributes(String cidName, String userName, boolean limited) {
    logger.debug("Build roles of this userID {} ", userName);
    String role;
    final Map<String, Object> attributes = new HashMap<>();
    if (roleService != null) {
      role = roleService.getRoles(cidName, userName, limited);
      logger.debug("Role {} of {}", role, roleService);
      if (StringUtils.hasLength(role)) {
        attributes.put("roles", role);
      }
    }
    
    if (roleExService != null) {
      role = roleExService.getRoles(cidName, userName, limited);
      logger.debug("ExRole {} of {}", role, roleExService);
      if (StringUtils.hasLength(role)) {
        if (attributes.containsKey("roles")) {
          Object oldRole = attributes.get("roles");
          if (oldRole != null) {
            role = oldRole  + "," + role;
            attributes.put("roles", role);
          } else {
            attributes.put("roles", role);
          }
        } else {
          attributes.put("roles", role);
        }
      }
    }
    
    // A null or empty map from the attribute service adds nothing.
    Map<String, String> userData = CloudAASService.INSTANCE.cache().getAttributeService().getAttributes(cidName, userName, limited);
    if (!CollectionUtils.isEmpty(userData)) {
      for (String key : userData.keySet()) {
        if (userData.get(key) != null) {
          attributes.put(key, userData.get(key));
        }
      }
    }
    
    // Ensures every attribute map built here has an alias, falling back to the user name.
    if (!attributes.containsKey("alias")) {
      attributes.put("alias", userName);
    }
    return attributes;
  }
  
  protected final AuthenticationInfo buildAuthenticationInfo(String realmName, String userName, Object credentials,
      Map<String, Object> attributes, boolean dialog, boolean limited) {
    logger.debug("Build authentication information {}", realmName);
    // The user name comes first, so it is the primary principal. The attribute map travels as the
    // second principal.
    final List<Object> principals = CollectionUtils.asList(userName, attributes);
    // Reset the tenant role holder of this user.
    if (roleMultitenant != null) {
      // This runs only when a multitenant role builder is configured.
      MultitenantManager.INSTANCE.multitenant().setItem(userName, new HashMap());
    }
    // Dialog logins and empty user names publish nothing. Otherwise the alias is the "alias"
    // attribute as a string, or the user name when that attribute is missing or empty.
    if (!dialog && StringUtils.hasLength(userName)) {
      String alias = attributes != null && attributes.containsKey("alias") ? XParamUtils.getString(attributes.get("alias")) : userName;
      if (!StringUtils.hasLength(alias)) {
        alias = userName;
      }
      // The same user, alias and attributes are sent through both push event beans, tagged with
      // the web context and cloud domain.
      WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(new AuthenticatedMessage(WebContext.INSTANCE.cache().getWebContext(), WebContext.INSTANCE.cache().getCloudDomain(), userName, alias, attributes));
      WebContext.INSTANCE.cache().getBean(PushSynEventBO.class).message(new AuthenticatedSynMessage(WebContext.INSTANCE.cache().getWebContext(), WebContext.INSTANCE.cache().getCloudDomain(), userName, alias, attributes));
    }
    
    logger.debug("Principal information : {}", principals);
    // The realm name labels these principals so Shiro can tell which realm produced them.
    final PrincipalCollection info = new SimplePrincipalCollection(principals, realmName);
    return new SimpleAuthenticationInfo(info, credentials);
  }

  @Override
  public AuthenticationInfo serviceAuthentication(String realmName, final String cidName, final String userName,
      final Object principal, final CommonProfile profile, final char[] password, final String jwt, boolean dialog,
      boolean limited) {
    // When neither a principal nor a password is given, the password check is skipped and empty
    // attributes are returned. The credentials are then null.
    if (principal == null && password == null) {
      return this.buildAuthenticationInfo(realmName, userName, password, new HashMap<>(), dialog, limited);
    }
    
    // Throws before any attributes are built, so a failed login has no side effects here.
    UserValidation(userName, password);
    final Map<String, Object> attributes = this.getAttributes(cidName, userName, limited);
    // is partner ?
    attributes.put("external", limited ? "Y" : "N");
    if (StringUtils.hasLength(jwt)) {
        // JsonWebToken 
        attributes.put("restriction", jwt);
    }
    if (profile != null) {
      // The profile JSON is built before the alias is overridden and is stored as the "metadata"
      // attribute.
      attributes.put("metadata", JSONUtils.toString(OauthProfileUtil.profileBuilder(userName, profile)));
      if (StringUtils.hasLength(profile.getDisplayName())) {
        attributes.put("alias", profile.getDisplayName());
      }
      if (profile.getPictureUrl() != null) {
        attributes.put("avataUrl", profile.getPictureUrl().toString());
      }
    }
    return this.buildAuthenticationInfo(realmName, userName, password, attributes, dialog, limited);
  }
  
  /**
   * Looks up the cached account by user name alone. A missing account gives
   * UnknownAccountException, and a wrong password gives IncorrectCredentialsException, both of
   * which propagate to the caller.
   */
  protected void UserValidation(String userName, char[] password) throws UnknownAccountException, IncorrectCredentialsException {
    CacheAccountDTO item = CloudAASService.INSTANCE.cache().getItem(userName);
    if (item == null) {
      throw new UnknownAccountException("The username [" + userName + "] provided was not found.");
    } else {
      if (!item.isMatched(password)) {
        throw new IncorrectCredentialsException("password provided did not matched.");
      }
    }
  }
}
