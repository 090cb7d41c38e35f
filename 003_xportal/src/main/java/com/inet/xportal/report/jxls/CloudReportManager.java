/*
 * Runs named ReportService beans for report templates and caches each result under the service
 * name plus a digest of its merged parameters, so repeated calls with the same inputs invoke the
 * service once per manager. A result can also be registered under an alias. Later parameter values
 * written as "alias.property" are then resolved by reading that property from the cached result,
 * so calls that define an alias must run before calls that use it. The overloads that take arrays
 * parse "name=value" strings or name/value pairs into a map, and all of them end in the map-based
 * exec.
 */
package com.inet.xportal.report.jxls;

import com.inet.xportal.report.ReportScopeService;
import com.inet.xportal.report.ReportService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebScopeData;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.BeanUtil;
import com.inet.xportal.web.util.StringUUID;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Report builder
 * 
 */
public class CloudReportManager {
    
    private final static Logger logger = LoggerFactory.getLogger(CloudReportManager.class);
    
    /**
     * Scope restored into services that implement ReportScopeService before they run; it is null
     * when built with the params-only constructor, and then no restore happens.
     */
    private final WebScopeData ctx;
    
    /**
     * Default parameters merged into every exec call and read by param().
     */
    private final Map<String, Object> params;
    
    /**
     * Service results keyed by service name, a hyphen and getMapKey of the merged parameters; only
     * non-null results are stored, so a service that returns null runs again on every call.
     */
    private final Map<String, Object> dataCache = new HashMap<String, Object>();
    
    /**
     * Maps an alias to a dataCache key rather than to the data itself, so alias() reads through to
     * dataCache.
     */
    private final Map<String, String> aliasCache = new HashMap<String, String>();
    
    public CloudReportManager(Map<String, Object> params) {
        this(null, params);
    }
    
    public CloudReportManager(WebScopeData ctx, Map<String, Object> params) {
        this.ctx = ctx;
        this.params = params;
    }
    
    public Object exec(String serviceName) throws WebOSBOException {
        return exec(serviceName, null, (Map<String,Object>)null); 
    }
    
    public Object exec(String serviceName, String alias) throws WebOSBOException {
        return exec(serviceName, alias, (Map<String,Object>)null);
    }
    
    public Object exec(String serviceName, Map<String, Object> params) throws WebOSBOException {
        return exec(serviceName, null, params);
    }
    
    /**
     * Each inner array is one parameter, either {name, value} or {"name=value"}; the alias is
     * null.
     */
    public Object exec(String serviceName, String[] ... params) throws WebOSBOException {
        return exec(serviceName, null, params);
    }
    
    public Object exec(String serviceName, String[] params) throws WebOSBOException {
        logger.debug("exec: {}", serviceName);
        
        return exec(serviceName, null, params);
    }
    
    /**
     * Returns null when the default map is null or empty, otherwise the default value stored for
     * the name.
     */
    public Object param(String name) {
        
        return CollectionUtils.isEmpty(this.params) ? null : this.params.get(name);
    }
    
    /**
     * Only the first two entries are read: with two or more they become name and value and the
     * rest are ignored, while a single entry is split on its first '='. A null or empty array
     * gives an empty map, so only the defaults apply.
     */
    public Object exec(String serviceName, String alias, String[] params) throws WebOSBOException {
        
        Map<String, Object> _params = new HashMap<String, Object>();
        if (params != null) {
            if (params.length >= 2)
                paramParser(params[0], params[1], _params);
            else if (params.length == 1)
                paramParser(params[0], _params);
        }
        
        return exec(serviceName, alias, _params);
    }
    
    /**
     * Unlike the single-array form, passing no arrays leaves the map null, and later arrays
     * overwrite earlier ones with the same name. Example: {"year","2020"} and {"dept=7"} give
     * {year=2020, dept=7}.
     */
    public Object exec(String serviceName, String alias, String[]... params) throws WebOSBOException {
        
        Map<String, Object> _params = null;
        if (params != null && params.length > 0) {
            _params = new HashMap<String, Object>();
            for (String[] stringParams : params) {
                if (stringParams.length >= 2)
                    paramParser(stringParams[0], stringParams[1], _params);
                else if (stringParams.length == 1)
                    paramParser(stringParams[0], _params);
            }
        }
        
        return exec(serviceName, alias, _params);
    }
    
    public Object exec(String serviceName, String alias, Map<String, Object> params) throws WebOSBOException {
        
        // merge the call parameters with the manager defaults, call values win
        Map<String, Object> _params = new HashMap<String, Object>();
        if (!CollectionUtils.isEmpty(params))
            _params.putAll(params);
        if (!CollectionUtils.isEmpty(this.params)) {
            // Defaults only fill names the call left out, and null defaults are skipped, so they
            // never add a key whose value is null.
            for (String key : this.params.keySet()) {
                Object _v = this.params.get(key);
                if (!_params.containsKey(key) && _v != null) {
                    _params.put(key, this.params.get(key));
                }
            }
        }
        
        // With no non-null parameters the key is just the service name and a hyphen, for example
        // "sales-".
        String key = serviceName + "-" + getMapKey(_params);
        logger.debug("Cache : {}", key);
        if (!dataCache.containsKey(key)) {
            // Services are looked up by bean name in the WebContext cache; a missing bean leaves
            // nothing cached and the method returns null.
            ReportService reportService = WebContext.INSTANCE.cache().getBean(serviceName, ReportService.class);
            logger.debug("ReportService : {}", reportService);
            
            if (reportService != null) {
                // Restoring the scope before invoke lets the service work with the web scope this
                // manager was built with.
                if (ctx != null && reportService instanceof ReportScopeService) {
                    ((ReportScopeService)reportService).restoreScope(ctx);
                }
                Object obj = reportService.invoke(_params);
                logger.debug("Data is return : {}", obj);
                if (obj != null) {
                    dataCache.put(key, obj);
                    // An alias is recorded only when a result exists: after a non-null invoke
                    // here, or in the branch below when an earlier call already cached the same
                    // key, so both aliases then point at the same data.
                    if (StringUtils.hasLength(alias)) {
                        aliasCache.put(alias, key);
                    }
                }
            }
        }
        else if (StringUtils.hasLength(alias)) {
            aliasCache.put(alias, key);
        }
        return dataCache.containsKey(key) ? dataCache.get(key) : null;
    }
    
    /**
     * Returns null both for an unknown alias and for an alias whose key has no cached data.
     */
    public Object alias(String key) throws WebOSBOException {
        if (aliasCache.containsKey(key)) {
            String cacheKey = aliasCache.get(key);
            return dataCache.containsKey(cacheKey) ? dataCache.get(cacheKey) : null;
        }
        return null;
    }
    
    /**
     * Builds a string such as "[year=2020][dept=7]" from the non-null entries in the map's
     * iteration order and passes it to StringUUID.uuid; an empty map, or one whose values are all
     * null, yields "".
     */
    private String getMapKey(Map<String, Object> params) {
        
        if (CollectionUtils.isEmpty(params)) {
            return "";
        }
        
        String key = "";
        for (String k : params.keySet()) {
            Object val = params.get(k);
            if (val != null) {
                key += "[" + k + "=" + val + "]";
            }
        }
        return key.length() == 0 ? "" : StringUUID.uuid(key).toString();
    }
    
    /**
     * Splits at the first '=' only, so "filter=a=b" gives name "filter" and value "a=b"; a string
     * with no '=' becomes that name with an empty value.
     */
    private void paramParser(String parameter, Map<String, Object> params) {
        String[] _params = parameter.split("=", 2);
        if (_params.length >= 2)
            paramParser(_params[0], _params[1], params);
        else
            params.put(parameter, "");
    }
    
    /**
     * A value with a dot after at least one character, such as "sales.total", is tried as alias
     * "sales" plus bean property "total" on that alias's cached result. A leading dot, an unknown
     * alias or a null property leaves the literal string as the value.
     */
    private void paramParser(String paramName, String paramValue, Map<String, Object> params) {
        logger.debug("param: {} - {} ", paramName, paramValue);
        
        int pos = paramValue.indexOf(".");
        if (pos > 0) {
            String alias = paramValue.substring(0, pos);
            Object aliasValue = alias(alias);
            logger.debug("Alias {} with value : {}", alias, aliasValue);
            if (aliasValue != null) {
                try {
                    Object beanValue = BeanUtil.getValue(aliasValue,
                            paramValue.substring(pos + 1));
                    logger.debug("Get bean name {} with value : {}",
                            paramValue.substring(pos + 1), beanValue);
                    if (beanValue != null) {
                        params.put(paramName, beanValue);
                        return;
                    }
                }
                catch (Throwable e) {
                    // Throwable is caught so a bad property path only logs a warning and the
                    // literal value is used.
                    logger.warn("Bean mapping error : {}", e);
                }
            }
            
        }
        params.put(paramName, paramValue);
    }
    
}
