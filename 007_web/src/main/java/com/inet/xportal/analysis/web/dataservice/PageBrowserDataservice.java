package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * This DataService returns page stats summary group by browser.
 * <p>
 * 
 * <b>Search fields for Web Request Page browser hit stats</b><br>
 * <blockquote> year, mode, from, to </blockquote>
 * 
 * <b>Statitics groupby</b><br>
 * Groupy by browser
 * 
 */
@Named("analysiswebpagebrowser")
@XPortalDataService(roles = "$analysis_admin", description = "Web Request Hit service")
@XPortalPageRequest(uri = "analysis/page/browser", result = "json-xstream")
public class PageBrowserDataservice extends PageStatiticsAbstraction
{
    /**
     * Group statitics by groupby("browser")
     */
    @Override
    protected String groupBy()
    {
        // A non-empty field sends analytics down the grouping path. filter is not overridden, so
        // no where map is used.
        return "browser";
    }

    /**
     * Page browser analytics action
     * 
     * @see PageStatiticsAbstraction#analytics(AbstractBaseAction, Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // Results are limited to the caller's firm, since systemScope is not overridden.
        return analytics(action, context);
    }
}
