package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.analysis.web.bo.LocationStatiticsBO;
import com.inet.xportal.analysis.web.bo.LocationStatiticsBase;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 * An abstract country action services.
 * 
 * @see {@link AbstractBaseAction}
 * @see {@link LocationStatiticsBase}
 */
public abstract class CountryStatiticsAbstraction extends DataServiceMarker
{
    @Inject
    private LocationStatiticsBO locationBO;

    /**
     * Instances of {@link LocationStatiticsBase}
     * 
     * @return {@link LocationStatiticsBase}
     */
    protected LocationStatiticsBase getCityStatitics()
    {
        // The name says city, but this returns the location BO that backs every country and city
        // query below.
        return locationBO;
    }

    /**
     * Whether system scope analytics or limited to firm.
     * 
     * @return <tt>false</tt> default return false other override
     */
    protected boolean systemScope()
    {
        // The default limits results to the caller's firm. Subclasses return true for system-wide
        // results.
        return false;
    }

    /**
     * Filter by firm prefix list
     * 
     * @param action  {@link AbstractBaseAction}
     * @param context Map of call.
     * 
     * @return firm prefix list
     */
    protected String filterByFirm(AbstractBaseAction action, Map<String, Object> context)
    {
        // This is consulted only in system scope. An empty result means no firm filter.
        return "";
    }

    /**
     * Provide a group field of country statitics.
     * 
     * @return String
     */
    protected String groupBy()
    {
        // The value is passed unchanged to the firm and prefix queries, so null reaches the BO
        // when not overridden.
        return null;
    }

    /**
     * Analytics country statitics report.
     * 
     * @param action  {@link AbstractBaseAction}
     * @param context Map of call
     * @return analytics result
     * @throws WebOSBOException throws within WebOSBOException
     */
    protected final WebDataService analytics(AbstractBaseAction action, Map<String, Object> context)
            throws WebOSBOException
    {
        // "country" and "city" are read on every path and may be missing; they are forwarded as
        // filters either way.
        if (systemScope())
        {
            String prefixes = filterByFirm(action, context);
            // With empty prefixes, neither a firm filter nor groupBy() is passed, only country and
            // city.
            if (StringUtils.hasLength(prefixes))
            {
                return new ObjectWebDataservice(getCityStatitics().analytics(prefixes, groupBy(),
                        XParamUtils.getString("country", context), XParamUtils.getString("city", context)));
            }
            else
            {
                return new ObjectWebDataservice(getCityStatitics().analytics(XParamUtils.getString("country", context),
                        XParamUtils.getString("city", context)));
            }
        }
        else
        {
            // Firm scope ignores filterByFirm and uses the current web context with the caller's
            // firm prefix.
            return new ObjectWebDataservice(getCityStatitics().analytics(WebContext.INSTANCE.cache().getWebContext(),
                    action.getFirmPrefix(), groupBy(), XParamUtils.getString("country", context),
                    XParamUtils.getString("city", context)));
        }
    }

    /**
     * List of city group by.
     * 
     * @param action  {@link AbstractBaseAction}
     * @param context Map of call
     * @return List of city by country
     * @throws WebOSBOException throws within WebOSBOException
     */
    protected final WebDataService group(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        String country = XParamUtils.getString("country", context);
        // With a country, the cities of that country are listed. Without one, the countries are
        // listed.
        if (StringUtils.hasLength(country))
        {
            return new ListWebDataservice(getCityStatitics().groupCity(country));
        }
        else
        {
            return new ListWebDataservice(getCityStatitics().groupCountry());
        }
    }

}
