/*
 * Serves the open expose endpoint and forwards invoke to the shared rpcExecute. Its roleRequired
 * admits only exposed methods that declare no role, so any method with a role is refused on this
 * endpoint.
 */
package com.inet.xportal.web.jsonrpc.discovery;

import com.googlecode.jsonrpc4j.spring.AutoJsonRpcServiceImpl;
import com.inet.xportal.web.data.ExposeMethodDTO;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.StringUtils;

/**
 * The implementation of DiscoveryRpcService API. There are different permission
 * check with DiscoveryRpcSecureImpl.
 * 
 */
@AutoJsonRpcServiceImpl
public class DiscoveryRpcServiceImpl extends DiscoveryJsonRpcAbstraction
    implements DiscoveryRpcService {

  /**
   * Checking for none permission.
   */
  @Override
  protected void roleRequired(String firmPrefix, ExposeMethodDTO setting)
      throws Exception {
    // The caller is never examined. Any non-empty role, for example one set on the method, always
    // ends the call with Access denied.
    if (StringUtils.hasLength(setting.getRole())) {
      logger.warn("The request is not authenticated with {} role",
          setting.getRole());
      throw new UnauthorizedException("Access denied!");
    }
  }

  @Override
  public JSONObject invoke(String application, String bean, String methodName,
      String firmPrefix, byte[] params) throws Exception {

    return rpcExecute(application, bean, methodName, firmPrefix, params);
  }

}
