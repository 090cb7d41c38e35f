package com.inet.xportal.web.jsonrpc.discovery;

import com.googlecode.jsonrpc4j.JsonRpcService;

import net.sf.json.JSONObject;

/**
 * The API of exposed service. The authorization is needed to access
 * the methods.
 *
 */
@JsonRpcService("/rpcexposesecure")
public interface DiscoveryRpcSecure {
  
  public static final String RPC_EXPOSE_API = "rpcexposesecure";

  /**
   * Invoking the local RPC Service that are exposed.
   * 
   * @param application
   *          the application name.
   * @param bean
   *          the target bean name.
   * @param methodName
   *          the target bean method name.
   * @param firmPrefix
   *          the firm prefix/name (as firm name when multiple tenancy scenario);  
   *          please pass StringUtils.EMPTY in single tenancy scenario.
   * @param params
   *          the encrypted request parameters - java bytes array.
   * @return the execution result as JSONObject.
   */
  public JSONObject invoke(String application, String bean, String methodName,
      String firmPrefix, byte[] params) throws Exception;

}
