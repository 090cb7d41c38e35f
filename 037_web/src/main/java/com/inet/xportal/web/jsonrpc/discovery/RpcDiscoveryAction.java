package com.inet.xportal.web.jsonrpc.discovery;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * The Http Action base class implementing the RPC daemon(Discovery), the core
 * method is invoke.
 * 
 */
public abstract class RpcDiscoveryAction {

  /**
   *  Executing the bean service or bean method through reflection.
   *  
   * @param firmPrefix
   *          the firm prefix name.
   * @param application
   *          the application name.
   * @param bean
   *          the micro bean name.
   * @param methodName
   *          the micro bean method name.
   * @param arguments
   *          parameters object array.
   * @return Object the execution result.
   * @throws Exception
   *           if process fails.
   */
  public abstract Object invoke(String firmPrefix, String application,
      String bean, String methodName, Object[] arguments) throws Exception;
  
  /**
   * Executing the micro service via discovery manager.
   * 
   * @param application
   *          the application id/key
   * @param serviceName
   *          the service name.
   * @param httpAction
   *          HTTP AbstractBaseAction object.
   * @return JSONObject data result.
   * @throws WebOSBOException
   *           if any exception occurs.
   */
  public final JSONObject invoke(final String application,
      String serviceName, final AbstractBaseAction httpAction)
      throws WebOSBOException {
    Map<String, Object> parameters = httpAction.getRequestParams();
    return invoke(application, serviceName, httpAction,
        new HashMap<String, JSONObject>(), parameters);
  }
  
  /**
   * Executing the micro service via discovery manager.
   * 
   * @param application
   *          the application id/key
   * @param serviceName
   *          the service name.
   * @param httpAction
   *          HTTP AbstractBaseAction object.
   * @param params
   *          data parameters object.
   * @return JSONObject data result.
   * @throws WebOSBOException
   *           if any exception occurs.
   */
  public final JSONObject invoke(final String application,
      String serviceName, final AbstractBaseAction httpAction,
      final Map<String, Object> params)
          throws WebOSBOException {
    
    return invoke(application, serviceName, httpAction,
        new HashMap<String, JSONObject>(), params);
  }
  
  /**
   * Executing the micro service with the given data set and parameters.
   * 
   * @param application
   *          the application id/key
   * @param serviceName
   *          the service name.
   * @param httpAction
   *          HTTP AbstractBaseAction object.
   * @param jdataSet
   *          data parameters JSONObject data set.
   * @param params
   *          data parameters object.
   * @return JSONObject data result.
   * @throws WebOSBOException
   *           if any exception occurs.
   */
  public final JSONObject invoke(final String application,
      String serviceName, final AbstractBaseAction httpAction,
      final Map<String, JSONObject> jdataSet, final Map<String, Object> params)
          throws WebOSBOException {
    
    try {
      Object result = invoke(httpAction.getFirmPrefix(), application,
          serviceName, "service",
          new Object[] { params, jdataSet });
      if (result != null) {
        if (result instanceof JSONObject) {
          return (JSONObject) result;
        } else {
          JSONObject data = new JSONObject();
          data.put(serviceName, result);
          return data;
        }
      }
    } catch (Throwable e) {
      throw new WebOSBOException(e);
    }
    
    throw new WebOSBOException("Service " + serviceName
        + " from application " + application + " executed fail.");
  }
}
