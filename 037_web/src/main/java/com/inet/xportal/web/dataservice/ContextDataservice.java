/*
 * Builds the context object that front-end pages read: request details from the action plus a map
 * of attributes. The attributes start from the injected request-scope parameters and add the
 * domain path. They then add the value of every registered global variable whose bean implements
 * BeanGlobalVariable. This class is itself the global variable "system", and its variable method
 * supplies that entry. service then enriches the entry with the account domain, taken from the CAS
 * domain of the request when present.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalGlobalVariable;
import com.inet.xportal.web.cache.GlobalVariableManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.ContextDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanGlobalVariable;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The context data service. Load some configuration and service factory from IoC
 * container, which are defined in implemented classes org from POJO configuration
 * file. All contents will be generated to front-end web browsers. Which can
 * provide convenience for front-end web page for client ajax requests.
 */
@Named("ctx") //contract-name
@XPortalDataService(description = "Context service")
@XPortalGlobalVariable(name = "system")
public class ContextDataservice extends DataServiceMarker implements BeanGlobalVariable {

    private static final Logger logger = LoggerFactory.getLogger(ContextDataservice.class);

    /**
     * The request scope may be absent, and service then starts from an empty attribute map.
     */
    @Inject
    private WebRequestScope webparam;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> original) throws WebOSBOException {
        // Copying into a new HashMap keeps the additions below out of the request-scope parameter
        // map.
        Map<String, Object> attributs = webparam == null ? new HashMap<String, Object>() : new HashMap<String, Object>(webparam.getParams());
        // The domain path is written before the global variables, so a binding named "domainPath"
        // would replace it.
        attributs.put("domainPath", WebContext.INSTANCE.cache().getDomainPath());
        //will show global vairable include the bean class bound
        if (GlobalVariableManager.INSTANCE.existed()) {
            // Each binding name maps to a class, and the bean is fetched from the web context
            // cache by that class.
            for (String bind : GlobalVariableManager.INSTANCE.keySet()) {
                Class clz = GlobalVariableManager.INSTANCE.getClazz(bind);
                logger.debug("Load name {} of valriable: {}", bind, clz);
                Object bean = WebContext.INSTANCE.cache().getBean(clz);
                // Beans that are missing or do not implement BeanGlobalVariable contribute
                // nothing. Neither do null values, so their keys are simply absent.
                if (bean != null && (bean instanceof BeanGlobalVariable)) {
                    Object varia = ((BeanGlobalVariable) bean).variable(action);
                    logger.debug("Value of variable {} is : {}", bind, varia);
                    if (varia != null) {
                        // the system variable carries the account domain, preferring the CAS domain of the request
                        if ("system".equals(bind) && (varia instanceof JSONObject)) {
                            JSONObject obj = (JSONObject) varia;
                            String domain = HttpRequestUtil.getCASDomain(action.getHttpServletRequest());
                            if (StringUtils.hasLength(domain)) {
                                obj.put("accountDomain", domain);
                            } else {
                                obj.put("accountDomain", WebContext.INSTANCE.cache().getAccountDomain());
                            }
                        }
                        // Global variables override request-scope parameters of the same name
                        // because they are put last.
                        attributs.put(bind, varia);
                    }
                }
            }
        }
        // The original request map and the assembled attributes both travel in the ContextDTO,
        // alongside the location, browser, host, context path, site, firm prefix, language, module
        // and page data.
        return new ObjectWebDataservice<>(new ContextDTO(action, action.getLocation(), action.getBrowser(),
                PageUtil.getHost(action.getHttpServletRequest()),
                action.getCtxPath(), action.getSiteID(), action.getFirmPrefix(), action.getMultilangual(),
                action.getModule(), action.getPageData(), original, attributs));
    }

    /**
     * Supplies the "system" global variable. An anonymous request yields an empty JSONObject, and
     * service later adds only accountDomain to it. An authenticated one also carries "external"
     * from SecurityUtil.externalUser().
     */
    @Override
    public Object variable(AbstractBaseAction action) {
        JSONObject obj = new JSONObject();
        if (SecurityUtil.isAuthenticated()) {
            obj.put("external", SecurityUtil.externalUser());
        }
        return obj;
    }

}
