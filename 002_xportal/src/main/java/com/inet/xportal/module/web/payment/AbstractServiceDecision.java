package com.inet.xportal.module.web.payment;

import com.inet.xportal.module.web.bo.FirmMapGroupBO;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.plugin.ApplicationAccessManager;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Service base where the action decides whether applications are deployed
 * into or undeployed from the organization.
 */
public abstract class AbstractServiceDecision extends AbstractServiceBase {

    /**
     * Returns function for deployment or un-deployment depend on business
     * of action that it is executing.
     *
     * @param action
     *            action has guard of this feature.
     * @param request
     *            request parameters of getting method of action
     * @return true to deploy, false to undeploy
     */
    abstract protected boolean deployDecision(final AbstractBaseAction action, final Map<String, Object> request)
            throws WebOSBOException;

    /**
     * The decision for application deployment is manipulated by business of
     * action.<br>
     * Returns the application method with {@code deploy} if the action
     * decides to deploy, otherwise with {@code undeploy}.
     */
    @Override
    protected final String[] funcService(final CloudApplication application, final AbstractBaseAction action,
            final Map<String, Object> actionForm) {
        // The application method is used as the bean name. Without one, null is returned, so the
        // base class skips this application.
        if (StringUtils.hasLength(application.getMethod())) {
            // deployDecision is also called in application and service. It must give the same
            // answer on every call for one request, or deploy and undeploy steps would mix.
            return deployDecision(action, actionForm)
                    ? new String[] { application.getMethod(), "deploy" }
                    : new String[] { application.getMethod(), "undeploy" };
        }
        return null;
    }

    /**
     * The deployment business means register and un-register an application
     * used from the <b>marketplace</b> site.
     * <p>
     * On deployment with empty {@code appIDList}, all services of the firm
     * are registered. On un-deployment with empty {@code appIDList}, nothing
     * is returned.
     *
     * @param firm
     *            firm profile.
     * @param appIDList
     *            IDentity list of application adding or removing.
     * @param action
     *            current action has guard of deployment feature.
     */
    @Override
    protected final List<CloudApplication> application(final FirmInformation firm, final FirmService service,
            final List<String> appIDList, final AbstractBaseAction action, final Map<String, Object> actionForm)
                    throws WebOSBOException {
        // On deployment with no IDs, all services of the firm are registered.
        if (deployDecision(action, actionForm)) {
            // No IDs means registering all services of the firm.
            return CollectionUtils.isEmpty(appIDList) ? serviceBO.registerService(firm)
                    : serviceBO.registerService(firm, appIDList);
        } else {
            // Undeployment with no IDs returns null, so no undeploy function runs.
            return CollectionUtils.isEmpty(appIDList) ? null : serviceBO.applications(service, appIDList);
        }
    }

    /**
     * Unregisters the applications on un-deployment and removes cached
     * access of the firm users.
     *
     * @param firm
     *            firm profile.
     * @param afterService
     *            firm service detail.
     * @param appIDList
     *            IDentity list of application.
     * @param action
     *            current action of deployment.
     * @param actionForm
     *            request parameters to processing action
     */
    @Override
    protected final WebDataService service(final FirmInformation firm, final FirmService afterService,
            final List<String> appIDList, final AbstractBaseAction action, final Map<String, Object> actionForm)
                    throws WebOSBOException {
        // Unregistering runs after the undeploy functions in the base loop, because this method is
        // called last.
        if (!deployDecision(action, actionForm) && !CollectionUtils.isEmpty(appIDList)) {
            serviceBO.unregisterService(firm, appIDList);
        }

        // Removing authentication from jvm cached.
        ApplicationAccessManager.INSTANCE.removeItem(firm.getUriPrefix(), firm.getUsername());
        // Cached access is cleared for the contact user and for every user mapped to the prefix,
        // on deployment as well as undeployment.
        final List<String> users = WebContext.INSTANCE.cache().getBean(FirmMapGroupBO.class)
                .userOfPrefix(firm.getUriPrefix());

        if (!CollectionUtils.isEmpty(users)) {
            for (String user : users) {
                // Removing authentication from jvm cached.
                ApplicationAccessManager.INSTANCE.removeItem(firm.getUriPrefix(), user);
            }
        }

        // The result is the service loaded before any registration changes in this request.
        return new ObjectWebDataservice(afterService);
    }

}
