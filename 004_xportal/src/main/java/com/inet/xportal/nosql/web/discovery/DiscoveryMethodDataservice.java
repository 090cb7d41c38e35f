package com.inet.xportal.nosql.web.discovery;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.bo.RpcDiscoveryBO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.DiscoveryContext;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract implementation of the {@link DataServiceMarker} with discovery
 * method invoked tools. To simplify the implemented of
 * {@link DiscoveryServiceMarker} supported the technical services which was
 * executed by the multiple applications.
 */
public abstract class DiscoveryMethodDataservice extends DataServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(DiscoveryMethodDataservice.class);

    @Inject
    private RpcDiscoveryBO dicoveryBO;

    /**
     * Transform the designated source object to the parameters map.
     * 
     * @param source
     *            {@link Object}
     * @return {@link Map}
     */
    @SuppressWarnings("unchecked")
    protected final Map<String, Object> paramsBuilder(Object source) {
        // A null source gives a new, empty, mutable map.
        return source == null ? new HashMap<String, Object>() : JSONUtils.toMap(source);
    }

    /**
     * Transform the designated source object to the parameters map with default
     * parameters.
     * 
     * @param source
     *            {@link Object}
     * @param defaults
     *            {@link Map}
     * @return {@link Map}
     */
    protected final Map<String, Object> paramsBuilder(Object source, Map<String, Object> defaults) {
        // Defaults only fill keys missing from the source, e.g. source {a:1} with defaults
        // {a:2,b:3} gives {a:1,b:3}. A null source returns a copy, so callers may modify it
        // without touching defaults.
        if (CollectionUtils.isEmpty(defaults)) {
            return paramsBuilder(source);
        } else if (source == null) {
            return new HashMap<>(defaults);
        }
        Map<String, Object> params = JSONUtils.toMap(source);
        for (String key : defaults.keySet()) {
            params.putIfAbsent(key, defaults.get(key));
        }
        return params;
    }

    /**
     * Obtain the tenant context prefix for current {@link DiscoveryContext}.
     * 
     * @param site
     *            {@link SiteDataModel}
     * @param firm
     *            {@link SubFirmProfile}
     * @return {@link String}
     */
    protected final String getFirmPrefix(SiteDataModel site, SubFirmProfile firm) {
        // The firm's uri prefix wins, then its plain prefix. With no firm, the web context of the
        // cache is used.
        if (firm != null) {
            return StringUtils.hasLength(firm.getUriPrefix()) ? firm.getUriPrefix() : firm.getPrefix();
        } else {
            return WebContext.INSTANCE.cache().getWebContext();
        }
    }

    /**
     * Obtain the organ id context for the {@link DiscoveryContext}.
     * 
     * @param action
     *            {@link AbstractBaseAction}
     * @return {@link String}
     */
    protected final String loadOrganIdContext(AbstractBaseAction action) {
        // The organ id is empty when the action's firm prefix is a local context.
        return WebContext.INSTANCE.cache().localContext(action.getFirmPrefix()) ? "" : action.getOrganId();
    }

    /**
     * Return the first invocation url of the designated <code>service</code>.
     * 
     * @param service
     *            {@link String}
     * @return {@link String}
     */
    protected final String getPageService(String service) {
        return getPageService(service, "");
    }

    /**
     * Return the first invocation url of the designated <code>service</code>.
     * 
     * @param service
     *            {@link String}
     * @param dataService
     *            {@link String}
     * @return {@link String}
     */
    protected final String getPageService(String service, String dataService) {
        // Only the first page registered for the service is used, and none gives "". The result is
        // the full url plus the extension configured in XUriManager.
        List<String> services = SiteProfileUtil.pageService("", service);
        if (CollectionUtils.isEmpty(services)) {
            return "";
        }
        String url = PageUtil.fullUrl(services.get(0), dataService);
        return url + XUriManager.INSTANCE.getExtension();
    }

    /**
     * Obtain the {@link BaseUserModel} by the given {@link AbstractBaseAction}.
     * 
     * @param action
     *            {@link AbstractBaseAction}
     * @return {@link BaseUserModel}
     */
    protected final BaseUserModel loadProfile(AbstractBaseAction action) {
        return loadProfile(null, action);
    }

    /**
     * Obtain the {@link BaseUserModel} by the given {@link AbstractBaseAction}.
     * 
     * @param pairs
     *            {@link List}
     * @param action
     *            {@link AbstractBaseAction}
     * @return {@link BaseUserModel}
     */
    protected final BaseUserModel loadProfile(List<PairValueGroup> pairs, AbstractBaseAction action) {
        // Lookup order is the configured user profile handler, then a social profile for external
        // users, then a bare profile holding only the principal name. Never returns null.
        BaseUserModel profile = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().getUserProfile("", "",
                action.getPrincipal());
        if (profile == null) {
            if (SecurityUtil.externalUser()) {
                profile = SiteProfileUtil.socialProfile(pairs, action.getPrincipal(), action);
            }
            if (profile == null) {
                profile = new BaseUserModel();
                profile.setUsername(action.getPrincipal());
            }
        }

        return profile;
    }

    /**
     * Return the selected {@link FileInfoDTO}s to be uploaded to the server.
     * 
     * @return {@link List}
     */
    protected final List<FileInfoDTO> getFiles() {
        // Null unless the current action is a FileUploadAction.
        return action != null && action instanceof FileUploadAction
                ? RestEasy3Util.fileUploadBuilder((FileUploadAction) action) : null;
    }

    /**
     * Invoke the specified <code>method</code> of designated
     * <code>service</code> with the given <code>application</code>. The
     * {@link FileInfoDTO} was added to the <code>args</code> as the first
     * parameter.
     * 
     * @param application
     *            {@link String}
     * @param service
     *            {@link String}
     * @param method
     *            {@link String}
     * @param files
     *            {@link List}
     * @param args
     *            {@link Object}
     * @return {@link Object}
     * @throws Exception
     *             {@link Exception}
     */
    protected final Object discovery(String application, String service, String method, List<FileInfoDTO> files,
            Object[] args) throws Exception {
        // Uses the current action's firm prefix, so an action must be set.
        return discovery(action.getFirmPrefix(), application, service, method, files, args);
    }

    /**
     * Invoke the specified <code>method</code> of designated
     * <code>service</code> with the given <code>application</code> in the
     * designated organization <code>prefix</code> context. The
     * {@link FileInfoDTO} was added to the <code>args</code> as the first
     * parameter.
     * 
     * @param prefix
     *            {@link String}
     * @param application
     *            {@link String}
     * @param service
     *            {@link String}
     * @param method
     *            {@link String}
     * @param files
     *            {@link List}
     * @param args
     *            {@link Object}
     * @return {@link Object}
     * @throws Exception
     *             {@link Exception}
     */
    protected final Object discovery(String prefix, String application, String service, String method,
            List<FileInfoDTO> files, Object[] args) throws Exception {
        // Files become param[0] and args shift by one, e.g. args {x,y} give {files,x,y} and null
        // args give {files}. Without files, args pass unchanged, possibly null.
        if (!CollectionUtils.isEmpty(files)) {
            int len = args == null ? 0 : args.length;
            Object[] param = new Object[len + 1];
            param[0] = files;
            for (int i = 0; i < len; i++) {
                param[i + 1] = args[i];
            }
            return dicoveryBO.invoke(prefix, application, service, method, param);
        } else {
            return dicoveryBO.invoke(prefix, application, service, method, args);
        }
    }

    /**
     * Invoke the specified <code>name</code> of {@link DataServiceMarker} or
     * {@link DiscoveryServiceMarker} with the given <code>application</code>.
     * The results was return as the {@link JSONObject}. The parameters was
     * parsed from the {@link RestInvoker#getRequestParams()}.
     * 
     * @param application
     *            {@link String}
     * @param name
     *            {@link String}
     * @return {@link Object}
     * @throws Exception
     *             {@link Exception}
     */
    protected final Object discovery(String application, String name) throws Exception {
        return discovery(application, name, action.getRequestParams());
    }

    /**
     * Invoke the specified <code>name</code> of {@link DataServiceMarker} or
     * {@link DiscoveryServiceMarker} with the given <code>application</code>.
     * The results was return as the {@link JSONObject}.
     * 
     * @param application
     *            {@link String}
     * @param name
     *            {@link String}
     * @param params
     *            {@link Map}
     * @return {@link Object}
     * @throws Exception
     *             {@link Exception}
     */
    protected final Object discovery(String application, String name, Map<String, Object> params) throws Exception {
        // The exposed-method key is derived from the name with "service".
        String method = DiscoveryServiceManager.INSTANCE.keyBuilder(name, "service");
        logger.debug("discovery {} of {} application", method, application);
        // Local applications run the data service in-process. Any other application goes through
        // RPC.
        if (WebContext.INSTANCE.cache().localApplication(application)) {
            if (DiscoveryServiceManager.INSTANCE.services().contains(method)) {
                ExposeMethod em = (ExposeMethod) DiscoveryServiceManager.INSTANCE.services().getItem(method);
                // Authentication if need
                if (StringUtils.hasLength(em.getRole())) {
                    // With inherit set, roles are checked against the action's firm prefix,
                    // otherwise against the web context. A mismatch throws UnauthorizedException.
                    if (!SecurityUtil.matchedRoles(SecurityUtil.getSubject(), "smartcloud",
                            em.isInherit() ? action.getFirmPrefix() : WebContext.INSTANCE.cache().getWebContext(),
                            new String[] { em.getRole() })) {
                        logger.warn("The request is not authenticated with {} role", em.getRole());
                        throw new UnauthorizedException("Access denied!");
                    }
                }
                action.getHttpServletRequest().setAttribute("__discovery", true);
                DataServiceDTO service = DataServiceManager.INSTANCE.cache().getItem(name);
                Object ret = action.serviceExecute(service, name, params);
                logger.debug("discovery {} with value {} ", name, ret);
                if (ret != null) {
                    // The result is converted to a JSONObject via a JSON string round trip.
                    return JSONObject.fromObject(JSONUtils.toString(ret));
                }
            }
        } else {
            /**
             * Try discovery by rpc if exist.
             */
            JSONObject json = dicoveryBO.invoke(application, name, action, params);
            // Only the entry stored under the service name is taken from the RPC reply.
            if (json != null && JSONUtils.hasKey(json, name)) {
                return json.get(name);
            }
        }
        // An unknown local method, a null result or a missing key all yield an empty JSONObject,
        // never null.
        return new JSONObject();
    }

    /**
     * Invoke the specified <code>method</code> of designated
     * <code>service</code> with the given <code>application</code>.
     * 
     * @param application
     *            {@link String}
     * @param service
     *            {@link String}
     * @param method
     *            {@link String}
     * @param args
     *            {@link Object}
     * @return {@link Object}
     * @throws Exception
     *             {@link Exception}
     */
    protected final Object discovery(String application, String service, String method, Object[] args)
            throws Exception {
        return discovery(action.getFirmPrefix(), application, service, method, args);
    }

    /**
     * Invoke the specified <code>method</code> of designated
     * <code>service</code> with the given <code>application</code> in the
     * designated organization <code>prefix</code> context.
     * 
     * @param prefix
     *            {@link String}
     * @param application
     *            {@link String}
     * @param service
     *            {@link String}
     * @param method
     *            {@link String}
     * @param args
     *            {@link Object}
     * @return {@link Object}
     * @throws Exception
     *             {@link Exception}
     */
    protected final Object discovery(String prefix, String application, String service, String method, Object[] args)
            throws Exception {
        return dicoveryBO.invoke(prefix, application, service, method, args);
    }

    /**
     * Invoke the specified <code>method</code> of designated
     * <code>service</code> with the given <code>application</code> in the
     * designated organization <code>prefix</code> context.
     * 
     * @param prefix
     *            {@link String}
     * @param application
     *            {@link String}
     * @param service
     *            {@link String}
     * @param method
     *            {@link String}
     * @param paramsMap
     *            {@link Map}
     * @param args
     *            {@link Object}
     * @return {@link Object}
     * @throws Exception
     *             {@link Exception}
     */
    protected final Object discovery(String prefix, String application, String service, String method,
            Map<String, String> paramsMap, Object[] args) throws Exception {
        return dicoveryBO.invoke(prefix, application, service, method, paramsMap, args);
    }

    /**
     * Invoke the designated callback of current {@link DataServiceMarker}
     * with the given <code>service</code>.
     * 
     * @param service
     *            {@link String}
     * @param data
     *            {@link JSONObject}
     */
    protected final void discoveryCallback(String service, JSONObject data) {
        // Runs only under a discovery invocation whose request carries the callback parameter. Its
        // value must split on "#" into exactly "triggerCallback" and a non-empty application, the
        // form TriggerServiceMarker writes.
        if (discoveryInvoke(action) && action.getRequestParams() != null
                && action.getRequestParams().containsKey(TriggerCallback.SYSTEM_TRIGGER_CALLBACK)) {
            String callback = XParamUtils.getString(action.getRequestParams().get(TriggerCallback.SYSTEM_TRIGGER_CALLBACK));
            if (StringUtils.hasLength(callback)) {
                logger.debug("discoveryCallback {}", callback);
                String[] infos = callback.split("#");
                if (infos.length == 2 && "triggerCallback".equals(infos[0]) && StringUtils.hasLength(infos[1])) {
                    logger.debug("discoveryCallback to {} of {} application {}", service, infos[1]);
                    try {
                        // Calls the "triggerCallback" method of the service in that application
                        // with data as the only argument. A failure is logged and not rethrown.
                        discovery(action.getFirmPrefix(), infos[1], service, infos[0], new Object[] { data });
                    } catch (Exception e) {
                        logger.warn("discoveryCallback {} fail.", callback, e);
                    }
                }
            }
        }

    }

    /**
     * Execute the callback with the given context; the files, if any, are
     * passed as the first argument.
     */
    protected final Object executeCallback(DiscoveryContext context, String service, String method, List<FileInfoDTO> files, Object[] args) throws Exception {
        // Files become the first argument and args shift by one, as in discovery.
        if (!CollectionUtils.isEmpty(files)) {
            int len = args == null ? 0 : args.length;
            Object[] param = new Object[len + 1];
            param[0] = files;
            for (int i = 0; i < len; i++) {
                param[i + 1] = args[i];
            }
            return dicoveryBO.callback(context, service, method, param);
        } else {
            return dicoveryBO.callback(context, service, method, args);
        }
    }

    /**
     * Args are passed to the callback unchanged.
     */
    protected final Object executeCallback(DiscoveryContext context, String service, String method, Object[] args) throws Exception {
        return dicoveryBO.callback(context, service, method, args);
    }
}
