package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.analysis.web.bo.BrowserStatiticsRequestBO;
import com.inet.xportal.analysis.web.bo.BrowserStatiticsBase;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 * An abstract browser action services.
 * 
 * @see {@link AbstractBaseAction}
 * @see {@link BrowserStatiticsBase}
 */
public abstract class BrowserStatiticsAbstraction extends DataServiceMarker
{
    @Inject
    private BrowserStatiticsRequestBO browserBO;

    /**
     * BO browser statitics instances
     * 
     * @return {@link BrowserStatiticsBase}
     */
    protected BrowserStatiticsBase getBrowserStatitics()
    {
        // Subclasses may override this to use another BrowserStatiticsBase. analytics and group
        // reach the BO only through this method.
        return browserBO;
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
        // This is consulted only when systemScope() is true. An empty result means no firm filter.
        return "";
    }

    /**
     * Provide a group field of browser statitics.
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
     * Analytics browser statitics report.
     * 
     * @param action  {@link AbstractBaseAction}
     * @param context Map of call
     * @return analytics result
     * @throws WebOSBOException throws within WebOSBOException
     */
    protected final WebDataService analytics(AbstractBaseAction action, Map<String, Object> context)
            throws WebOSBOException
    {
        // There are three paths: system scope with prefixes, system scope without them, and the
        // caller's firm.
        if (systemScope())
        {
            String prefixes = filterByFirm(action, context);
            // With empty prefixes, analytics() is called without arguments, so groupBy() is
            // ignored there.
            if (StringUtils.hasLength(prefixes))
            {
                return new ObjectWebDataservice(getBrowserStatitics().analytics(prefixes, groupBy()));
            }
            else
            {
                return new ObjectWebDataservice(getBrowserStatitics().analytics());
            }
        }
        else
        {
            // Firm scope ignores filterByFirm and always uses the current web context and the
            // caller's own firm prefix.
            return new ObjectWebDataservice(getBrowserStatitics()
                    .analytics(WebContext.INSTANCE.cache().getWebContext(), action.getFirmPrefix(), groupBy()));
        }
    }

    /**
     * Group by browser.
     * 
     * @param action  {@link AbstractBaseAction}
     * @param context Map of call
     * @return List of browser
     * @throws WebOSBOException throws within WebOSBOException
     */
    protected final WebDataService group(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException
    {
        // Scope and firm are not applied here; the same browser group list is returned to every
        // caller.
        return new ListWebDataservice(getBrowserStatitics().groupBrowser());
    }

}
