package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "cmsdesignsitetheme")
@XPortalDataService(description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/site/theme", result = "json-xstream")
public class CMSSiteThemeDataservice extends DataServiceMarker {

    @Inject
    private CMSSiteBO cmsSiteBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException {
        // The action and request parameters are ignored, and any exception from queryTheme
        // propagates unchanged.
        return new ObjectWebDataservice(cmsSiteBO.queryTheme());
    }

}
