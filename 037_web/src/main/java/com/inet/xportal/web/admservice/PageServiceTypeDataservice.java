/*
 * Returns the pages registered for a service type, optionally narrowed by a module, as a list data
 * service.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * return page list by a service type.
 * 
 */
@Named("pageservicetype")
@XPortalDataService(description = "Page service")
@XPortalPageRequest(uri = "system/page/service", inherit = true, result = "json-xstream")
public class PageServiceTypeDataservice extends DataServiceMarker {

    public PageServiceTypeDataservice() {
        super();
    }

    @Override
    protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> requestParamsMap)
            throws WebOSBOException {
        // Without a service parameter the result is an empty list, never null. Otherwise
        // PageManager.pageService receives the module parameter as given, which may itself be null
        // or empty.
        String service = XParamUtils.getString("service", requestParamsMap);
        List list = StringUtils.hasLength(service) ? PageManager.INSTANCE.pageService(XParamUtils
                .getString("module", requestParamsMap), service) : new ArrayList<>();
        return new ListWebDataservice<>(list);
    }
}
