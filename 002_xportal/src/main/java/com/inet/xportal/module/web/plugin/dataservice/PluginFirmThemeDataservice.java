/*
 * Returns the theme entries an organisation has for one cloud application, as a JSON list under
 * plugin/application/themes. service loads the organisation's FirmService and takes the
 * application name from the "application" parameter. When that parameter is empty, the name comes
 * from the web context cache. applicationTheme then finds the service ID of the matching
 * subscription. That ID is used as the group key, so only themes whose group equals it are
 * returned.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.data.PaymentSchedule;
import com.inet.xportal.module.web.data.ServiceType;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 *
 * Plugin loading related firm application
 *
 */
@Named("pluginapplicationthemes")
@XPortalDataService(roles = "$firm_user", description = "Organization service")
@XPortalPageRequest(uri = "plugin/application/themes", inherit = true, result = "json-xstream")
public class PluginFirmThemeDataservice extends PluginSubfirmAbstraction {

    @Inject
    private FirmServiceBO serviceBO;

    @Override
    protected WebDataService service(SiteDataModel model, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        // The list is also passed to applicationTheme, which never adds to it. Only the filtering
        // loop below fills it.
        List<PairValueGroup> themes = new ArrayList<PairValueGroup>();
        FirmService service = serviceBO.loadByOrgId(FirmServiceUtil.getOrganId(model, profile));
        if (service == null) {
            logger.error("Firm is not registered with any services.");
            action.fieldError("ORGANIZATION", "SERVICE_NOT_FOUND");
        }
        String applicationName = XParamUtils.getString("application", context);
        // An empty or missing "application" parameter falls back to the application held in the
        // web context cache.
        if (!StringUtils.hasLength(applicationName)) {
            applicationName = WebContext.INSTANCE.cache().getApplication();
        }
        // load application theme
        String applicationTheme = applicationTheme(service, applicationName, themes);
        if (!StringUtils.hasLength(applicationTheme)) {
            logger.error("Firm is not registered with {} services.", applicationName);
            action.fieldError("ORGANIZATION", "SERVICE_NOT_FOUND");
        }
        // load theme files
        if (!CollectionUtils.isEmpty(service.getThemes())) {
            // Example: if applicationTheme returned "app1", a theme with group "app1" is kept and
            // one with group "app2" is dropped. If it returned an empty string, only themes whose
            // group is exactly empty would match.
            for (PairValueGroup theme : service.getThemes()) {
                if (theme.getGroup().equals(applicationTheme)) {
                    themes.add(theme);
                }
            }
        }
        return new ListWebDataservice(themes);
    }

    /**
     * Scans the service options in order. It returns the service ID of the first APPLICATION-type
     * schedule whose loaded CloudApplication name matches applicationName, ignoring case, or an
     * empty string when none matches.
     */
    private String applicationTheme(FirmService service, String applicationName, List<PairValueGroup> themes) {
        for (PaymentSchedule schedule : service.getServiceOptions()) {
            if (ServiceType.APPLICATION.name().equalsIgnoreCase(schedule.getType())) {
                // The schedule's service ID serves as the key for the application lookup, and the
                // same ID becomes the theme group key.
                CloudApplication application = (CloudApplication) serviceBO.getApplicationBO().load(schedule.getServiceID());
                if (application != null && application.getName().equalsIgnoreCase(applicationName)) {
                    return schedule.getServiceID();
                }
            }
        }
        return "";
    }

}
