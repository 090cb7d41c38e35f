package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * This DataService returns page stats summary group by city.
 * <p>
 * 
 * <b>Search fields for Web Request Page city hit stats</b><br>
 * <blockquote> country, year, mode, from, to </blockquote>
 * 
 * <b>Statitics groupby</b><br>
 * Groupy by city. The country param is required.
 * 
 */
@Named("analysiswebpagecity")
@XPortalDataService(roles = "$analysis_admin", description = "Web Request Hit service")
@XPortalPageRequest(uri = "analysis/page/city", result = "json-xstream")
public class PageCityDataservice extends PageStatiticsAbstraction
{
    /**
     * Group statitics by groupby("city")
     */
    @Override
    protected String groupBy()
    {
        // Grouping by city is meaningful only within one country, which is why filter requires it.
        return "city";
    }

    /**
     * Country is a filter param. The country code is required.
     * 
     * @see PageStatiticsAbstraction#filter(AbstractBaseAction, Map)
     * @throws WebOSBOException when country code is missing
     */
    @Override
    protected Map<String, Object> filter(AbstractBaseAction action, Map<String, Object> context)
    {
        // Country is required; without it no query is run.
        String country = XParamUtils.getString("country", context);
        if (!StringUtils.hasLength(country))
        {
            logger.debug("Country is required.");
            // The violation is recorded before throwing so the caller's response can name the
            // missing field.
            action.getViolation().add(new ViolationDTO("COUNTRY_CODE", "COUNTRY_CODE", 1,
                    "COUNTRY_CODE_MISSED"));
            // This compiles without a throws clause, so WebOSBOException is unchecked. It leaves
            // through analytics before any query.
            throw new WebOSBOException("Bad request!");
        }
        // The where map holds only the country. It selects the groupAnalytics overloads that take
        // a filter.
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("country", country);
        return where;
    }

    /**
     * Page city analytics action.
     * 
     * @see PageStatiticsAbstraction#analytics(AbstractBaseAction, Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        return analytics(action, context);
    }
}
