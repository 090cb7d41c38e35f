package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * This DataService returns country hits stats.
 * <p>
 * 
 * <b>Search fields for Web Request Hit stats</b><br>
 * <blockquote> country, city </blockquote>
 * 
 */
@Named("analysiswebcountrystats")
@XPortalDataService(roles = "$analysis_admin", description = "Web Request Hit service")
@XPortalPageRequest(uri = "analysis/country/statitics", result = "json-xstream")
public class CountryStatiticsDataservice extends CountryStatiticsAbstraction
{
    /**
     * Analytics web visit hit.
     * 
     * @see CountryStatiticsAbstraction#analytics(AbstractBaseAction, Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // Uses the base defaults, so results are limited to the caller's firm. The "country" and
        // "city" parameters narrow them.
        return analytics(action, context);
    }

}
