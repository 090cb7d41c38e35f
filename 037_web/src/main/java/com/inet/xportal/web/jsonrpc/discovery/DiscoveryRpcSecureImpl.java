/*
 * Serves the secured expose endpoint. invoke forwards to the shared rpcExecute, which calls
 * roleRequired with the exposed method's setting before it runs the target. Here a method that
 * declares a role passes only when SecurityUtil.matchedRoles accepts the current subject for that
 * role. A method with no role passes without a check.
 */
package com.inet.xportal.web.jsonrpc.discovery;

import com.googlecode.jsonrpc4j.spring.AutoJsonRpcServiceImpl;
import com.inet.xportal.web.annotation.XPortalPathSecured;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ExposeMethodDTO;
import com.inet.xportal.web.util.SecurityUtil;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.StringUtils;

/**
 * The implementation of DiscoveryRpcSecure API. There are different permission
 * check with DiscoveryRpcServiceImpl.
 * 
 */
@AutoJsonRpcServiceImpl
@XPortalPathSecured(role = "$community")
public class DiscoveryRpcSecureImpl extends DiscoveryJsonRpcAbstraction
    implements DiscoveryRpcSecure {

  /**
   * Checking permissions for community user(regard as sub user) here.
   */
  @Override
  protected void roleRequired(String firmPrefix, ExposeMethodDTO setting)
      throws Exception {
    if (StringUtils.hasLength(setting.getRole())) {
      // The scope argument is the caller's firm prefix when the setting is inherited. Otherwise it
      // is the web context from the cache.
      if (!SecurityUtil.matchedRoles(SecurityUtil.getSubject(),
          "smartcloud",
          setting.isInherit() ? firmPrefix
              : WebContext.INSTANCE.cache().getWebContext(),
          new String[] { setting.getRole() })) {
        logger.warn(
            "The request {} is not authenticated with {} role",
            firmPrefix, setting.getRole());
        // Throwing here stops rpcExecute before tenant data is set on the scope and before the
        // target runs.
        throw new UnauthorizedException("Access denied!");
      }
    }
  }

  @Override
  public JSONObject invoke(String application, String bean, String methodName,
      String firmPrefix, byte[] params) throws Exception {

    return rpcExecute(application, bean, methodName, firmPrefix, params);
  }

}
