/*
 * Serves browser hit statistics by handing off to the inherited analytics method. This class keeps
 * the base defaults: no system scope and a null group field. The firm-limited branch therefore
 * runs, using the current web context and the caller's firm prefix.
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
 * This DataService returns browser hits stats.
 * 
 */
@Named("analysiswebbrowserstats")
@XPortalDataService(roles = "$analysis_admin", description = "Web Request Hit service")
@XPortalPageRequest(uri = "analysis/browser/statitics", result = "json-xstream")
public class BrowserStatiticsDataservice extends BrowserStatiticsAbstraction
{
    /**
     * Analytics web visit hit.
     * 
     * @see BrowserStatiticsAbstraction#analytics(AbstractBaseAction, Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // Overriding systemScope or groupBy here would switch analytics to the system-wide branch
        // or to grouped results.
        return analytics(action, context);
    }

}
