/*
 * Serves analysis/page/userrequest by reusing the inherited analytics lookup, but groups the hit
 * counts by username instead of by page.
 */
package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("analysispageuserrequest")
@XPortalDataService(roles = { "$analysis_admin" }, description = "Web Request Hit service")
@XPortalPageRequest(uri = "analysis/page/userrequest", result = "json-xstream")
public class PageUserRequestDataservice extends PageStatiticsAbstraction {

    @Override
    protected String groupBy() {
        // This replaces the base class's grouping key and is passed on as the group-by field.
        return "username";
    }

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        return analytics(action, param);
    }
}
