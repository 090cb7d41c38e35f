/*
 * Exposes page lookup as a JSON-RPC service: pagePath hands application, module, group and params
 * unchanged to the shared PageManager and returns its answer, logging before and after the lookup.
 */
package com.inet.xportal.web.jsonrpc.impl;

import com.googlecode.jsonrpc4j.spring.AutoJsonRpcServiceImpl;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.interfaces.ApplicationContextService;
import com.inet.xportal.web.jsonrpc.service.JsonRpcServiceAbstraction;

import net.sf.json.JSONObject;

@AutoJsonRpcServiceImpl
public class ApplicationContextJsonRcpService extends JsonRpcServiceAbstraction
    implements ApplicationContextService
{

  @Override
  public String pagePath(String application, String module, String group, JSONObject params) {
    logger.debug("Find page {} from {} module,", group, module);
    // No check is made on the result; it goes back to the RPC caller as is.
    String file = PageManager.INSTANCE.pagePath(application, module, group, params);
    logger.debug("Page {} found", file);
    return file;
  }

}
