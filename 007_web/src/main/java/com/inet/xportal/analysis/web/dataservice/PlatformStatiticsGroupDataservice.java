/*
 * Answers analysis/platform/group for analysis admins with the platform group list. It takes the
 * base group path rather than analytics, so request parameters have no effect on the result.
 */
package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("analysiswebplatformgroup")
@XPortalDataService(roles = { "$analysis_admin" }, description = "Web Request Hit service")
@XPortalPageRequest(uri = "analysis/platform/group", result = "json-xstream")
public class PlatformStatiticsGroupDataservice extends PlatformStatiticsAbstraction {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        return group(action, param);
    }
}
