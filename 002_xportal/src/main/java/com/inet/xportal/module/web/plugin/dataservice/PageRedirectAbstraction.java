/*
 * Base class for services that look up a stored pair value by application, theme and service type
 * and pass it to a subclass. The final service method fixes the order of steps: resolve the three
 * keys through overridable hooks, query pairBO.homeDefault, then call the abstract value-taking
 * service. Subclasses must supply serviceType and that service, and may override application or
 * serviceTheme.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;

public abstract class PageRedirectAbstraction extends PluginSubfirmAbstraction {

    @Inject
    @ContentContext(context = "CloudPairValue")
    private AbstractPairValueBO pairBO;

    protected abstract String serviceType(AbstractBaseAction action, Map<String, Object> param);

    /**
     * Defaults to the application held in the web context cache.
     */
    protected String application() {
        return WebContext.INSTANCE.cache().getApplication();
    }

    /**
     * Defaults to the action's firm prefix, ignoring the other arguments.
     */
    protected String serviceTheme(SiteDataModel siteModel, SubFirmProfile firmModel, AbstractBaseAction action,
            Map<String, Object> param) {
        return action.getFirmPrefix();
    }

    @Override
    protected final WebDataService service(SiteDataModel siteModel, SubFirmProfile firmModel, AbstractBaseAction action,
            Map<String, Object> param) throws WebOSBOException {
        PairValueModel pairModel = pairBO.homeDefault(application(), serviceTheme(siteModel, firmModel, action, param),
                serviceType(action, param));
        // A missing pair record is passed on as an empty string, so subclasses get "" rather than
        // null in that case.
        return service(pairModel == null ? "" : pairModel.getValue(), siteModel, firmModel, action,
                param);
    }

    protected abstract WebDataService service(String pairValue, SiteDataModel siteModel, SubFirmProfile firmModel,
            AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException;
}
