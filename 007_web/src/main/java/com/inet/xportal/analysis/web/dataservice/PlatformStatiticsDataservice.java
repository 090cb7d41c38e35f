/*
 * Answers analysis/platform/statitics for analysis admins by delegating to the base analytics
 * call. It overrides no hooks, so it queries the current web context and firm prefix with a null
 * grouping key.
 */
package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("analysiswebplatformstats")
@XPortalDataService(roles = { "$analysis_admin" }, description = "Web Request Hit service")
@XPortalPageRequest(uri = "analysis/platform/statitics", result = "json-xstream")
public class PlatformStatiticsDataservice extends PlatformStatiticsAbstraction {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        return analytics(action, param);
    }
}
