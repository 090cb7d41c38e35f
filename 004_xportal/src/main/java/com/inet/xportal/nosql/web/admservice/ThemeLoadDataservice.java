/*
 * Returns the theme that ThemeBO loads for the id request parameter, wrapped as a JSON object. No
 * check is made here, so a missing id or unknown theme is passed through as whatever the load
 * returns.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.ThemeBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "themeload")
@XPortalDataService(description = "Theme load service", roles = {"$firm_admin"})
@XPortalPageRequest(uri = "system/theme/load", result = "json-xstream")
public class ThemeLoadDataservice extends DataServiceMarker {

    @Inject
    private ThemeBO themeBO;

    // themeBO is injected by field injection after construction, so it cannot be used inside this
    // constructor.
    public ThemeLoadDataservice() {
    }

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        return new ObjectWebDataservice(themeBO.load(XParamUtils.getString("id", params)));
    }
}
