package com.inet.xportal.web.jsonrpc.discovery;

import com.googlecode.jsonrpc4j.JsonRpcService;

import net.sf.json.JSONObject;

/**
 * The API of exposed service for methods that require no role.
 * 
 */
@JsonRpcService("/rpcexposeapi")
public interface DiscoveryRpcService {
  
  public static final String RPC_EXPOSE_API = "rpcexposeapi";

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
   *          the firm prefix/name or StringUtils.EMPTY.
   * @param params
   *          the encrypted request parameters - java bytes array.
   * @return the execution result as JSONObject.
   */
  public JSONObject invoke(String application, String bean, String methodName,
      String firmPrefix, byte[] params) throws Exception;

}
