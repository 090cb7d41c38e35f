/*
 * Base for the platform statistics services, where each subclass picks one entry point, analytics
 * or group, and both read from the injected platform request business object. Overridable hooks
 * for scope, firm filter and grouping let subclasses steer the query without changing the dispatch
 * logic.
 */
package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.analysis.web.bo.PlatformStatiticsRequestBO;
import com.inet.xportal.analysis.web.bo.PlatformStatiticsBase;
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

public abstract class PlatformStatiticsAbstraction extends DataServiceMarker {

    @Inject
    private PlatformStatiticsRequestBO platformBO;

    protected PlatformStatiticsBase getPlatformStatitics() {
        return platformBO;
    }

    /**
     * False by default, so analytics queries the current web context and the caller's firm prefix
     * unless a subclass widens the scope.
     */
    protected boolean systemScope() {
        return false;
    }

    protected String filterByFirm(AbstractBaseAction action, Map<String, Object> param) {
        // In system scope this empty default sends analytics to the unfiltered overall query.
        return "";
    }

    protected String groupBy() {
        return null;
    }

    /**
     * There are three paths. In system scope with a non-empty firm filter, it queries that filter
     * with the grouping. In system scope without a filter, it queries everything. Otherwise the
     * query is limited to the cached web context and the action's firm prefix.
     */
    protected final WebDataService analytics(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        if (systemScope()) {
            String f = filterByFirm(action, param);
            if (StringUtils.hasLength(f)) {
                return new ObjectWebDataservice(getPlatformStatitics().analytics(f, groupBy()));
            }
            return new ObjectWebDataservice(getPlatformStatitics().analytics());
        }
        return new ObjectWebDataservice(getPlatformStatitics().analytics(WebContext.INSTANCE.cache().getWebContext(),
                action.getFirmPrefix(), groupBy()));
    }

    protected final WebDataService group(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        // Ignores the action and parameters and wraps the platform groups as a list result.
        return new ListWebDataservice(getPlatformStatitics().groupPlatform());
    }
}
