/*
 * Serves JSON-RPC calls from a servlet. services[0] is the interface exposed to the JSON-RPC
 * server, and services[1] is the class whose bean handles the call. The bean receives this
 * servlet, the request and the response before the server handles the call. Requests that are not
 * JSON-RPC fall back to the parent servlet.
 */
package com.inet.xportal.web.jsonrpc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.googlecode.jsonrpc4j.JsonRpcServer;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.CloudServletAbstraction;
import com.inet.xportal.web.jsonrpc.service.JsonRpcServiceAbstraction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Json RPC service.
 *
 */
public final class JsonRpcServletService extends CloudServletAbstraction {

  private static final long serialVersionUID = 8639113314305600001L;

  @Override
  protected void service(Class<?>[] services, final HttpServletRequest request,
      final HttpServletResponse response) throws ServletException, IOException {
    logger.debug("JsonRpcServletService content type: {}",
        request.getContentType());

    try {
      // Only an exact content type, compared without case, goes to JSON-RPC. Anything else,
      // including a null content type, goes to the parent handling.
      if ("application/json-rpc".equalsIgnoreCase(request.getContentType())) {
        // The array length chooses the lookup: with three or more entries the bean comes from
        // getSpringAutowireBean, otherwise from getBean.
        JsonRpcServiceAbstraction service = services.length > 2
            ? (JsonRpcServiceAbstraction) WebContext.INSTANCE.cache()
                .getSpringAutowireBean(services[1])
            : (JsonRpcServiceAbstraction) WebContext.INSTANCE.cache()
                .getBean(services[1]);
        // These must be set before handle runs so that the service methods can read them during
        // the call.
        service.setServletRequest(this);
        service.setHttpServletResponse(response);
        service.setHttpServletRequest(request);
        response.addHeader("content-type", "application/json");
        response.addHeader("accept", "application/json");
        // A new server and ObjectMapper are built for every request.
        JsonRpcServer rpcServer = new JsonRpcServer(new ObjectMapper(), service,
            services[0], true);
        rpcServer.handle(request, response);
      } else {
        super.service(request, response);
      }
    } catch (Throwable e) {
      // Each failure is logged and then rethrown, so the container still sees it.
      logger.error("Service executed fail.", e);
      throw e;
    }
  }

}
