package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * This DataService returns page stats summary group by platform.
 * <p>
 * 
 * <b>Search fields for Web Request Page platform hit stats</b><br>
 * <blockquote> year, mode, from, to </blockquote>
 * 
 * <b>Statitics groupby</b><br>
 * Groupy by platform
 * 
 */
@Named("analysiswebpageplatform")
@XPortalDataService(roles = "$analysis_admin", description = "Web Request Hit service")
@XPortalPageRequest(uri = "analysis/page/platform", result = "json-xstream")
public class PagePlatformDataservice extends PageStatiticsAbstraction
{
    /**
     * Group statitics by groupby("platform")
     */
    @Override
    protected String groupBy()
    {
        // A non-empty field sends analytics down the grouping path. With no filter override, all
        // platforms are counted.
        return "platform";
    }

    /**
     * Page platform analytics action.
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
