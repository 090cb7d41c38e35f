package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.analysis.web.bo.PageStatiticsBO;
import com.inet.xportal.analysis.web.bo.PageStatiticsBase;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract page action services
 * 
 * @see {@link AbstractBaseAction}
 * @see {@link PageStatiticsBase}
 */
public abstract class PageStatiticsAbstraction extends DataServiceMarker
{
    /**
     * This logger is shared with subclasses; PageCityDataservice logs through it.
     */
    protected static final Logger logger = LoggerFactory.getLogger(PageStatiticsAbstraction.class);

    @Inject
    private PageStatiticsBO pagestatBO;

    /**
     * Instances of {@link PageStatiticsBase}
     * 
     * @return pagestatBO
     */
    protected PageStatiticsBase getPageStatitics()
    {
        return pagestatBO;
    }

    /**
     * Field name to group by.
     * 
     * @return null
     */
    protected String groupBy()
    {
        // Null or empty means no grouping: analytics takes the plain path, and filter is never
        // called.
        return null;
    }

    /**
     * Filter metrics query, not intended for base statitics.
     * 
     * @param context Map of call context
     * @return <tt>null</tt> by default
     */
    protected Map<String, Object> filter(AbstractBaseAction action, Map<String, Object> context)
    {
        // This is consulted only when groupBy() is non-empty. A non-null map switches to the
        // groupAnalytics overloads taking a where map. An override may throw to reject the
        // request.
        return null;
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
     * @param context Map of call.
     * @return prefix list
     */
    protected String filterByFirm(AbstractBaseAction action, Map<String, Object> context)
    {
        // This is consulted only in system scope.
        return "";
    }

    /**
     * Analytics page statitics report.
     * 
     * @param action  {@link AbstractBaseAction}
     * @param context Map of call
     * @return A {@link SearchDTO}
     * @throws WebOSBOException throws within WebOSBOException
     */
    protected final WebDataService analytics(AbstractBaseAction action, Map<String, Object> context)
            throws WebOSBOException
    {
        // Used only for the default year: the current year in the server's default time zone when
        // "year" is missing.
        final Calendar calendar = Calendar.getInstance();
        SearchDTO dto = null;
        // Defaults apply when parameters are missing: mode 1, from -1, to -1. Their meaning is
        // left to the BO.
        int mode = XParamUtils.getInteger("mode", context, 1);
        int from = XParamUtils.getInteger("from", context, -1);
        int to = XParamUtils.getInteger("to", context, -1);
        if (StringUtils.hasLength(groupBy()))
        {
            // filter may throw, ending the request before any query is made.
            Map<String, Object> where = filter(action, context);
            if (where == null)
            {
                if (systemScope())
                {
                    // Unlike the browser and country services, system scope passes filterByFirm
                    // here even when it is empty.
                    dto = getPageStatitics().groupAnalytics(filterByFirm(action, context), groupBy(),
                            XParamUtils.getInteger("year", context, calendar.get(Calendar.YEAR)), mode, from, to);
                }
                else
                {
                    // Firm scope ignores filterByFirm and uses the current web context with the
                    // caller's firm prefix.
                    dto = getPageStatitics().groupAnalytics(WebContext.INSTANCE.cache().getWebContext(),
                            action.getFirmPrefix(), groupBy(),
                            XParamUtils.getInteger("year", context, calendar.get(Calendar.YEAR)), mode, from, to);
                }
            }
            else
            {
                if (systemScope())
                {
                    dto = getPageStatitics().groupAnalytics(where, filterByFirm(action, context), groupBy(),
                            XParamUtils.getInteger("year", context, calendar.get(Calendar.YEAR)), mode, from, to);
                }
                else
                {
                    dto = getPageStatitics().groupAnalytics(WebContext.INSTANCE.cache().getWebContext(),
                            action.getFirmPrefix(), where,
                            groupBy(), XParamUtils.getInteger("year", context, calendar.get(Calendar.YEAR)), mode, from,
                            to);
                }
            }
        }
        else
        {
            if (systemScope())
            {
                dto = getPageStatitics().analytics(filterByFirm(action, context),
                        XParamUtils.getInteger("year", context, calendar.get(Calendar.YEAR)), mode, from, to);
            }
            else
            {
                dto = getPageStatitics().analytics(WebContext.INSTANCE.cache().getWebContext(), action.getFirmPrefix(),
                        XParamUtils.getInteger("year", context, calendar.get(Calendar.YEAR)), mode, from, to);
            }
        }
        // A null result becomes an empty SearchDTO, so the response never carries null.
        if (dto == null)
            dto = new SearchDTO();
        return new ObjectWebDataservice(dto);
    }

}
