/*
 * Turns a request for an application path into a redirect response. It reads path, application and
 * module from the request parameters, URL-decodes the path, and then picks one outcome: a "FAIL"
 * object when the path is missing, a local redirect when application or module is missing or the
 * application is in the cache's multi-app set, and an SSO redirect otherwise. Each redirect reads
 * the "redirect" flag, which defaults to true. The redirect and path-building helpers come from
 * SSORequestAbstraction.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.dataservice.SSORequestAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("applicationpathcontext")
@XPortalDataService(description="Application path service")
@XPortalPageRequest(uri = "application/pathcontext", inherit=true, result="json-xstream")
public class PathContextDataservice extends SSORequestAbstraction {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {
        
        String path = XParamUtils.getString("path", parameter);
        
        // Path is the only parameter whose absence stops the request, and it returns a plain
        // "FAIL" result without any redirect.
        if(!StringUtils.hasLength(path)) {
            logger.warn("Missing path context.");
            return new ObjectWebDataservice("FAIL");
        }
        // The path is decoded before any branch, so the local and the SSO redirect both receive
        // the decoded form.
        path = HttpRequestUtil.urlDecode(path);
        
        String application = XParamUtils.getString("application", parameter);
        if(!StringUtils.hasLength(application)) {
            logger.warn("Missing application.");
            // Without an application there is nothing to route to, so the decoded path is
            // redirected locally as given.
            return localredirect(path, XParamUtils.getBoolean("redirect", parameter, true), action, parameter);
        }
        
        String module = XParamUtils.getString("module", parameter);
        if(!StringUtils.hasLength(module)) {
            logger.warn("Missing module.");
            return localredirect(path, XParamUtils.getBoolean("redirect", parameter, true), action, parameter);
        }
        
        // An application in the multi-app set is served from this same web context, so its path is
        // rebuilt from path, application and module and then prefixed with the context root by
        // uriBuilder.
        if(WebContext.INSTANCE.cache().getMultiapp().contains(application)){
            
            String pathContext = pathBuilder(path, application, module, action, parameter);
            pathContext = PageUtil.uriBuilder(WebContext.INSTANCE.cache().getWebContext(), pathContext);
            
            return localredirect(pathContext, XParamUtils.getBoolean("redirect", parameter, true), action, parameter);
        }
        
        // Any other application is handed to the SSO redirect together with its application name.
        return ssoredirect(path, XParamUtils.getBoolean("redirect", parameter, true), application, action, parameter);
    }
}
