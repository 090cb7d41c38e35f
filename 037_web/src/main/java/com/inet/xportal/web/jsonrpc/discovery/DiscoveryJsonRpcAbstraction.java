package com.inet.xportal.web.jsonrpc.discovery;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.cache.MicroServiceManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ExposeMethodDTO;
import com.inet.xportal.web.data.MethodMedata;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.RpcParamObject;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.jsonrpc.service.JsonRpcServiceAbstraction;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.RpcJsonUtil;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The abstract class implemented products discovery service executing.
 *
 */
public abstract class DiscoveryJsonRpcAbstraction extends
    JsonRpcServiceAbstraction {

  /**
   * The permissions for exposed service checking.
   * 
   * @param firmPrefix
   *          the xportal user name considered as firm name.
   * @param setting
   *          the ExposeMethodDTO.
   * @throws Exception
   *           if exception occurs.
   */
  protected abstract void roleRequired(final String firmPrefix,
      final ExposeMethodDTO setting) throws Exception;

  /**
   * Executing the server method or local service.
   * 
   * @param application
   *          the application name that could be StringUtils.EMPTY.
   * @param bean
   *          the service or method prefix name.
   * @param methodName
   *          the method name.
   * @param firmPrefix
   *          the xportal user name considered as firm name, could be
   *          StringUtils.EMPTY.
   * @param params
   *          the java bytes array.
   * @return JSONObject the execution result.
   * @throws Exception
   *           if any exception happens.
   */
  protected final JSONObject rpcExecute(String application, String bean,
      String methodName, String firmPrefix, byte[] params) throws Exception {

    logger.debug("rpcExecute {} application from {} prefix", application,
        firmPrefix);

    // check the host for the micro service
    if (!ConfigureLoader.INSTANCE.serviceContext().microservice(httpRequest,
        application, firmPrefix)) {
      throw new Exception("Method [" + methodName + "] from [" + bean
          + "] executed fail.");
    }

    String smethodName = DiscoveryServiceManager.INSTANCE.keyBuilder(bean,
        methodName);
    logger.debug("RPC {} method from {} service", bean, methodName);
    if (WebContext.INSTANCE.cache().localApplication(application)) {
      // For local application.
      if (DiscoveryServiceManager.INSTANCE.services()
          .contains(smethodName)) {
        // For Spring Bean Service
        ExposeMethodDTO setting = DiscoveryServiceManager.INSTANCE.services()
            .getItem(smethodName);
        logger.debug("Service found {} with {} access.", setting,
            setting.isEveryone());
        roleRequired(firmPrefix, setting);

        // assign Tenant related information to WebScope
        if (StringUtils.hasLength(firmPrefix)) {
          req.getWebScope().setFirmPrefix(firmPrefix);
          req.getWebScope().setOrganId(
              OrganizationManager.INSTANCE.getOrganId(firmPrefix));
        }

        logger.debug("Bean of service {} is executing...", bean);
        Object object = TrippleDesManager.INSTANCE.bytes2Message(params);
        if (object instanceof RpcParamObject) {
          Object[] arguments = ((RpcParamObject) object).getParams();
          if (DataServiceManager.INSTANCE.cache().contains(bean)
              && methodName.equals("service")) {
            PageDTO page = StringUtils.hasLength(setting.getPageID())
                ? PageManager.INSTANCE.getItem(setting.getPageID())
                : PageManager.INSTANCE.systemPageID();
            if (page != null) {
              req.getWebScope().setPageContext(page);
              httpRequest.setAttribute("__pageid", page);
            }
            httpRequest.setAttribute("__discovery", true);
            // The firm prefix(po/organization) is used in multiple tenancy
            // scenario.
            if (StringUtils.hasLength(firmPrefix)) {
              httpRequest.setAttribute("__request_prefix",
                  req.getWebScope().getFirmPrefix());
              httpRequest.setAttribute("__request_orgid",
                  req.getWebScope().getOrganId());
            }
            // for Deployed models - start
            return actionExecute(bean, page, arguments);
            // for Deployed models - end
          } else {
            // for Spring bean - start
            Class<?> clazz = ClassUtils.forName(setting.getServiceType());
            Object executor = WebContext.INSTANCE.cache().getBean(bean, clazz);

            if (executor != null) {
              return RpcJsonUtil.fileRpc(ClazzUtils.methodExecute(executor,
                  methodName, setting.getPtypes(), arguments));
            }
            // for Spring bean - end
          }
        }
      } else if (MicroServiceManager.INSTANCE.methods()
          .contains(smethodName)) {
        // for micro service bean
        MethodMedata methodMeta = MicroServiceManager.INSTANCE.methods()
            .getItem(smethodName);
        if (methodMeta != null) {
          // for Spring IoC Bean scope
          Object executor = WebContext.INSTANCE.cache()
              .getBean(methodMeta.getClazz());
          if (executor != null) {
            logger.debug("Bean of service {} is executing...", bean);
            Object object = TrippleDesManager.INSTANCE.bytes2Message(params);
            if (object instanceof RpcParamObject) {
              Object[] arguments = ((RpcParamObject) object).getParams();
              return RpcJsonUtil.fileRpc(ClazzUtils.methodExecute(executor,
                  methodName, methodMeta.getPtypes(), arguments));
            }
          }
        }
      }
    }

    throw new Exception("Method [" + methodName + "] from [" + bean
        + "] executed fail.");
  }

  /**
   * Execute the internal actions in micro service if DataService bean exited.
   * 
   * @param id
   *          DataService ID.
   * @param page
   *          the PageDTO.
   * @param arguments
   *          the request parameters.
   * @return JSONObject result.
   */
  @SuppressWarnings("unchecked")
  private JSONObject actionExecute(String id, PageDTO page, Object[] arguments) {
    DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem(id);

    DataSvcContext ctx = new DataSvcContext(dto.getScope(), dto.getPage(),
        dto.getExpired());

    Map<String, Object> parameters = new HashMap<String, Object>();
    if (arguments != null && arguments.length > 0) {
      parameters.putAll((Map<String, Object>) arguments[0]);

      if (arguments.length > 1) {
        ctx.getVariables().putAll((Map<String, JSONObject>) arguments[1]);
      }
    }

    AbstractBaseAction action = new AbstractBaseAction(page,
        req.getWebScope(), parameters, httpRequest, httpResponse);

    Map<String, Object> ret = action.serviceExecute(dto, id, ctx.getExpired(),
        ctx.getVariables());
    if (!CollectionUtils.isEmpty(ret)) {
      return JSONObject.fromObject(JSONUtils.toString(ret));
    }

    return new JSONObject();
  }
}
