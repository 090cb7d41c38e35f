/*
 * Returns the list of browser groups by handing off to the inherited group method. That method
 * asks the browser BO for groupBrowser and reads neither the firm scope nor any request parameter.
 */
package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * This DataService returns the list of browser groups.
 * 
 */
@Named("analysiswebbrowsergroup")
@XPortalDataService(roles = "$analysis_admin", description = "Web Request Hit service")
@XPortalPageRequest(uri = "analysis/browser/group", result = "json-xstream")
public class BrowserStatiticsGroupDataservice extends BrowserStatiticsAbstraction
{
    /**
     * Group by browser.
     * 
     * @see BrowserStatiticsAbstraction#group(AbstractBaseAction, Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // Action and context are passed on only to match the signature; group uses neither of
        // them.
        return group(action, context);
    }
}
