/*
 * Invokes a method that a named bean exposes for discovery, on behalf of a site prefix, and shapes
 * the result for REST responses. serviceExecute is the core: it resolves the parameter type class
 * and the bean, fetches the registered ExposeMethod, and runs it through discovery. discovery
 * enforces role and permission rules before executeDiscovery calls the method with the callback as
 * first argument. downloadExecute streams a FileInfoDTO result and removes the file afterwards,
 * and uploadExecute turns a multipart form into a parameter DTO. callbackExecute passes parsed
 * uploads to DiscoveryUtil for a stored callback. Empty JSON objects stand for missing parameters,
 * unknown services or null results.
 */
package com.inet.xportal.nosql.web.restapi;

import com.inet.xportal.module.web.model.CallbackPersist;
import com.inet.xportal.nosql.web.data.DiscoveryParamDTO;
import com.inet.xportal.nosql.web.util.DiscoveryUtil;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.apache.shiro.UnavailableSecurityManagerException;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.shiro.util.UnknownClassException;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DiscoveryRestApiAbstraction extends RESTfulServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(DiscoveryRestApiAbstraction.class);

    /**
     * Form field that names the class used to look up the bean; uploadExecute removes it from the
     * forwarded parameters.
     */
    public static final String PARAM_TYPE = "paramType";
    /**
     * Request header whose value, when present, becomes the callback passed first to the exposed
     * method.
     */
    public static final String CALLBACK_SYNCH = "callbackSynch";

    /**
     * Parses the multipart uploads into files and fields and hands them, with the stored callback
     * record, to DiscoveryUtil. Returns SUCCESS only when that call returns true, and FAIL when it
     * returns false or throws.
     */
    protected String callbackExecute( //
                    CallbackPersist model, //
                    MultipartFormDataInput input) {

        final Map<String, Object> param = new HashMap<String, Object>();
        final List<FileInfoDTO> files = uploadParser( //
                        input, //
                        getUploadSaveDir(), //
                        param);

        try {
            if (DiscoveryUtil.callbackExecute( //
                            model, //
                            files, //
                            param)) {

                return "SUCCESS";
            }

        } catch (Throwable th) {
            // Failures are logged and reported as FAIL rather than propagated to the client.
            logger.warn("Callback {} is fail", model.getSynchkey(), th);
        }

        return "FAIL";
    }

    /**
     * Execute a registered service is from {@DiscoveryService}
     *
     * @param prefix site prefix
     * @param service service bean name
     * @param method service method
     * @param parameters are given with input
     * @return file stream response
     */
    protected Response downloadExecute( //
                    String prefix, //
                    String service, //
                    String method, //
                    DiscoveryParamDTO parameters//
    ) {

        try {
            logger.debug("downloadExecute from {} service with method : {}", service, method);
            // Access denial or any other error from the call lands in the outer catch and becomes
            // a server error response.
            Object object = serviceExecute( //
                            prefix, //
                            service, //
                            method, //
                            parameters);

            // Only a FileInfoDTO result with an existing, non-empty file is streamed; any other
            // result, including a plain JSON object, produces a server error.
            if (object != null && object instanceof FileInfoDTO) {

                final FileInfoDTO fileDTO = (FileInfoDTO) object;
                logger.debug("File {}", fileDTO.getFile());
                if (fileDTO.getFile() != null) {
                    try {
                        if (fileDTO.getFile().exists() && fileDTO.getFile().length() > 0) {
                            logger.debug("Download content of file : {}", fileDTO.getFilename());
                            return downloadStream( //
                                            fileDTO.getFile(), //
                                            fileDTO.getFilename());
                        }
                    } finally {
                        // The finally deletes the file after downloadStream returns, and also when
                        // the file exists but is empty.
                        if (fileDTO.getFile().exists()) {
                            fileDTO.getFile().delete();
                        }
                    }
                }
            }

            logger.debug("File not found!");
            return Response.serverError().build();

        } catch (final Throwable th) {
            logger.warn("downloadExecute fail.", th);
            return Response.serverError().build();
        }
    }

    /**
     * Execute a registered service is from {@DiscoveryService}
     *
     * @param prefix site prefix
     * @param service service bean name
     * @param method service method
     * @param input multipart with files and parameters
     * @return service result
     */
    protected Object uploadExecute( //
                    String prefix, //
                    String service, //
                    String method, //
                    MultipartFormDataInput input) {

        // uploadParser stores the form's non-file fields in param and returns the saved files.
        final Map<String, Object> param = new HashMap<String, Object>();
        final List<FileInfoDTO> files = uploadParser( //
                        input, //
                        getUploadSaveDir(), //
                        param);

        // Without a paramType field the method is never called and an empty JSON object is
        // returned.
        if (!param.isEmpty() && param.containsKey(PARAM_TYPE)) {
            final DiscoveryParamDTO paramDTO = new DiscoveryParamDTO();

            // Removing paramType keeps it out of the map the target method receives.
            paramDTO.setType( //
                            XParamUtils.getString( //
                                            param.remove(PARAM_TYPE)));

            // The target gets two arguments after the callback: the file list and the remaining
            // fields. For example, form fields paramType and name plus one file lead to a call
            // with (callback, [file], {name=...}).
            paramDTO.setParams( //
                            new Object[] { files, //
                                            param });

            // The callback comes from the callbackSynch header; without it executeDiscovery
            // substitutes an empty string.
            final String cbsynch = getServletRequest().getHeader(CALLBACK_SYNCH);
            if (StringUtils.hasLength(cbsynch)) {
                paramDTO.setCallback(cbsynch);
            }

            return serviceExecute( //
                            prefix, //
                            service, //
                            method, //
                            paramDTO);
        }

        return new JSONObject();
    }

    /**
     * Execute a registered service is from {@DiscoveryService}
     * 
     * @param prefix site prefix
     * @param service service bean name
     * @param method service method
     * @param parameters are given with input
     * @return given service callable
     */
    protected Object serviceExecute( //
                    String prefix, //
                    String service, //
                    String method, //
                    DiscoveryParamDTO parameters//
    ) {

        // A missing DTO or type ends the call with an empty JSON object before any lookup.
        if (parameters == null || //
                        !StringUtils.hasLength(parameters.getType())) {

            logger.warn("Missing parameter of this call!");
            return new JSONObject();
        }

        Object objSerivce = null;
        final String className = parameters.getType();
        logger.debug("serviceExecute class type : {}", className);

        // The firm prefix for the requested site prefix is what role checks are matched against.
        final String firmPrefix = WebContext.INSTANCE.cache().getFirmPrefix(prefix);
        // Bean name and method together form the key of the registered ExposeMethod; an
        // unregistered pair yields an empty JSON object.
        final String serviceKey = DiscoveryServiceManager.INSTANCE.keyBuilder( //
                        service, //
                        method);

        if (DiscoveryServiceManager.INSTANCE.services().contains(serviceKey)) {
            final Class<?> serviceType;
            try {
                // The type from the request picks which class the bean is looked up as; an unknown
                // class name returns an empty JSON object.
                serviceType = ClassUtils.forName(className);
            } catch (UnknownClassException uce) {
                logger.warn("Unknown service type {}", className);
                return new JSONObject();
            }
            final Object callableService = WebContext.INSTANCE.cache().getBean(service, serviceType);
            logger.debug("Service {} is calling...", service, callableService);

            // A missing bean leaves the result null, which also ends in an empty JSON object.
            if (callableService != null) {

                final ExposeMethod exposeMethod = DiscoveryServiceManager.INSTANCE.services().getItem(serviceKey);

                Object result = null;
                // Null params are replaced by an empty array, so the method receives only the
                // callback.
                if (parameters.getParams() != null) {
                    logger.debug("The {} function of bean {} executing...", method, serviceType);

                    result = discovery( //
                                    callableService, //
                                    firmPrefix, //
                                    exposeMethod, //
                                    parameters.getCallback(), //
                                    parameters.getParams());
                } else {
                    logger.debug("There is no parameter of {} function of bean {}", method, serviceType);

                    result = discovery( //
                                    callableService, //
                                    firmPrefix, //
                                    exposeMethod, //
                                    parameters.getCallback(), //
                                    new Object[] {});
                }

                if (result != null) {
                    // Values that CommonUtil.primitive accepts and FileInfoDTO subclasses are
                    // returned as they are, the latter so downloadExecute can stream them;
                    // anything else is converted to a JSON object.
                    if (CommonUtil.primitive(result.getClass()) || //
                                    ClazzUtils.isExtendedFrom(result.getClass(), FileInfoDTO.class)) {

                        objSerivce = result;
                    } else {
                        objSerivce = JSONUtil.<Object>getJSONObject(result);
                    }
                }
            }
        }

        return objSerivce == null ? new JSONObject() : objSerivce;
    }

    /**
     * Applies the access rules of the exposed method before calling it. With neither role nor
     * permission set, the call runs even for anonymous users. Otherwise the subject must be
     * authenticated, must match the role when one is set, and must hold the permission when one is
     * set. Every other case throws UnauthorizedException.
     */
    private Object discovery( //
                    Object object, //
                    String firmPrefix, //
                    ExposeMethod exposeMethod, //
                    String callback, //
                    Object[] params) {

        if (!StringUtils.hasLength(exposeMethod.getRole()) && //
                        !StringUtils.hasLength(exposeMethod.getPermission())) {

            logger.debug("Service is allowed access!");
            return executeDiscovery( //
                            object, //
                            exposeMethod.getMethod(), //
                            callback, // 
                            params);
        }

        try {

            if (SecurityUtil.isAuthenticated()) {
                if (StringUtils.hasLength(exposeMethod.getRole())) {
                    logger.debug( //
                                    "Role {} of {} prefix of site [" //
                                                    + getSite().getPrefix() //
                                                    + "] is checking...", //
                                    exposeMethod.getRole(), //
                                    firmPrefix);

                    // With a role set, a matching role alone is enough unless a permission is also
                    // required, in which case both must hold.
                    if (matchedRoles( //
                                    SecurityUtil.getSubject(), //
                                    getSite().getPrefix(), //
                                    firmPrefix, //
                                    new String[] {exposeMethod.getRole()})) {
                        if (!StringUtils.hasLength(exposeMethod.getPermission())) {
                            logger.debug("Service is allowed access!");
                            return executeDiscovery( //
                                            object, //
                                            exposeMethod.getMethod(), //
                                            callback, // 
                                            params);
                        }

                        if (isPermitted( //
                                        SecurityUtil.getSubject(), //
                                        new String[] { exposeMethod.getPermission()})) {
                            logger.debug("Service is allowed access!");
                            return executeDiscovery( //
                                            object, //
                                            exposeMethod.getMethod(), //
                                            callback, // 
                                            params);
                        }
                    }
                } else if (isPermitted( //
                                SecurityUtil.getSubject(), //
                                new String[] {exposeMethod.getPermission()})) {
                    logger.debug("Service is allowed access!");
                    return executeDiscovery( //
                                    object, //
                                    exposeMethod.getMethod(), //
                                    callback, // 
                                    params);
                }

                // Reached when the role does not match or the permission is not held.
                logger.warn("Service is not allowed to access!");
                throw new UnauthorizedException("Access denied!");
            } else {
                logger.warn("The request is not authenticated!");
                throw new UnauthorizedException("Access denied!");
            }
        } catch (UnavailableSecurityManagerException uem) {
            // A missing security manager is treated as denial and wrapped in
            // UnauthorizedException.
            logger.warn("Service is not allowed to access!", uem);
            throw new UnauthorizedException(uem);
        }
    }

    /**
     * Execution of the exposed method, the callback is passed as first argument
     *
     * @param object to call method
     * @param method to execute
     * @param callback of given method
     * @param params for parameters
     * @return call execution result
     */
    private Object executeDiscovery( //
                    Object object, //
                    String method, //
                    String callback, //
                    Object[] params) {

        // Builds the argument array with one extra slot: the callback first, then each param in
        // order. For example, params {files, map} give a three-element array {callback, files,
        // map}.
        final int methodcall = params != null ? params.length : 0;
        final Object[] discoveryParam = new Object[methodcall + 1];

        // An absent callback is passed as an empty string, never null.
        discoveryParam[0] = StringUtils.hasLength(callback) ? callback : StringUtils.EMPTY_STRING;
        logger.debug("Callback parameter is : {}", discoveryParam[0]);

        if (methodcall > 0) {
            int dc = 1;
            for (Object param : params) {
                discoveryParam[dc++] = param;
                logger.debug("Parameter {} has value {}", dc - 1, discoveryParam[dc - 1]);
            }
        }

        // ClazzUtils.methodExecute runs the named method on the bean with the assembled arguments;
        // its result flows back through discovery to serviceExecute.
        return ClazzUtils.methodExecute( //
                        object, //
                        method, //
                        discoveryParam);
    }
}
