package com.inet.xportal.module.web.payment;

import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.discovery.DiscoveryMethodDataservice;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Each action that want to deploy or undeploy service before Cloud
 * development can define function to call before calling getting method. The
 * function can be:
 * <ol>
 * <li>Deploy service wrapper that contains many functions for web module
 * deployment (export data and setup menu items ...).</li>
 * <li>Undeploy service wrapper that contains functions for web action
 * un-deployment (delete data model and remove menu items ...).</li>
 * </ol>
 * <p>
 * One approach is referenced in {@link AbstractServiceDecision}.
 */
public abstract class AbstractServiceBase extends DiscoveryMethodDataservice {

    /**
     * {@code Firm Service Business Object}
     */
    @Inject
    protected FirmServiceBO serviceBO;
    /**
     * {@code Firm Information Business Object}
     */
    @Inject
    protected FirmInformationBO firmBO;

    /**
     * Define service and function to execute before calling getting method.
     * This is called only if {@code application} return non-empty.
     *
     * @param application
     *            application is about to register or unregister
     * @param action
     *            action has guard of this feature.
     * @param actionForm
     *            incoming parameter of getting method of action
     * @return returns service and function of application
     */
    abstract protected String[] funcService(final CloudApplication application, final AbstractBaseAction action,
            final Map<String, Object> actionForm);

    /**
     * Returns parameter of function defined in {@code funcService}
     *
     * @param firm
     *            firm registered on x-portal cloud.
     * @param app
     *            application is about to deploy or
     *            undeploy
     * @param action
     *            action has guard of this feature.
     * @param actionForm
     *            incoming parameter of getting method of action
     * @return organization ID and application UUID
     */
    protected Object[] funcParam(final FirmInformation firm, final CloudApplication app, final AbstractBaseAction action,
            final Map<String, Object> actionForm) {
        // The default parameters are two strings, organization ID then application UUID.
        // Subclasses override this to pass other arguments to the deploy function.
        return new String[] { firm.getOrganId(), app.getUuid() };
    }

    /**
     * Returns the firm the services are processed for.
     *
     * @param action
     *            action has guard of this feature.
     * @param actionForm
     *            incoming parameter of getting method of action
     * @return firm information, or null if not found
     * @throws WebOSBOException
     *             fail.
     */
    abstract protected FirmInformation firmService(final AbstractBaseAction action,
            final Map<String, Object> actionForm) throws WebOSBOException;

    /**
     * Defines how system handle application used (deploy or un-deploy) on
     * Cloud for a specific organization.
     *
     * @param firm
     *            firm information
     * @param service
     *            firm service detail
     * @param appIDList
     *            IDs of application will impact deployment action
     * @param action
     *            current action has guard of processing feature.
     * @param actionForm
     *            request parameters to processing action
     * @return list of application has been deployed or un-deployed on
     *         Cloud.
     * @throws WebOSBOException
     *             fail.
     */
    abstract protected List<CloudApplication> application(final FirmInformation firm, final FirmService service,
            final List<String> appIDList, final AbstractBaseAction action, final Map<String, Object> actionForm)
                    throws WebOSBOException;

    /**
     * Defines the output of getting method.
     *
     * @param firm
     *            firm information
     * @param service
     *            firm service detail
     * @param appIDList
     *            IDs of application will impact deployment action
     * @param action
     *            action has guard of this feature.
     * @param actionForm
     *            request parameters to processing action
     * @return result of the getting method
     */
    abstract protected WebDataService service(final FirmInformation firm, final FirmService service,
            final List<String> appIDList, final AbstractBaseAction action, final Map<String, Object> actionForm)
                    throws WebOSBOException;

    /**
     * Returns getting method of desired action in x-portal cloud.
     *
     * @param action DataService has guard of this feature.
     * @param actionForm
     *            request parameters to processing action
     * <ul>
     * <li><b>serviceID</b> String, name of
     * application(organization) to attach or remove.<br>
     * Multiple services must be in pair with "comma ({@code ,})".</li>
     *
     * </ul>
     *
     * @return result from getting method of the action.
     * @throws WebOSBOException
     *             fail.
     */
    protected final WebDataService service(final AbstractBaseAction action, final Map<String, Object> actionForm)
            throws WebOSBOException {
        // firm profile registered on x-portal cloud.
        final FirmInformation firm = firmService(action, actionForm);
        // A missing firm is reported as a status string in the result, not as an exception.
        if (firm == null) {
            return new ObjectWebDataservice("ORG_NOT_FOUND");
        }
        final FirmService service = serviceBO.loadByOrgId(firm.getOrganId());
        // A firm without a registered service stops here, before any application function runs.
        if (service == null) {
            return new ObjectWebDataservice("ORG_SERVICE_NOT_REGISTERED");
        }

        // A missing serviceID gives a null list, not an empty one. For example "crm,hr" gives
        // [crm, hr]. Spaces are not trimmed, so "crm, hr" gives " hr".
        final String serviceIDs = XParamUtils.getString("serviceID", actionForm, "");
        logger.debug("Service list: {}", serviceIDs);
        final List<String> serviceIDList = StringUtils.hasLength(serviceIDs)
                ? CollectionUtils.asList(serviceIDs.split(",")) : null;

        // A null or empty list from the subclass skips the function loop but still reaches the
        // final result.
        final List<CloudApplication> appList = application(firm, service, serviceIDList, action, actionForm);

        if (!CollectionUtils.isEmpty(appList)) {
            for (CloudApplication item : appList) {
                final String[] deployFuncs = funcService(item, action, actionForm);
                // Only a two-element array, bean name then function name, is executed. Null or any
                // other length skips the application without logging.
                if (deployFuncs != null && deployFuncs.length == 2) {
                    // Any failure, Errors included, is logged and swallowed, so the remaining
                    // applications and the final result still proceed.
                    try {
                        logger.debug("Function {} from {} bean is executing...", deployFuncs[1], deployFuncs[0]);
                        // The application name also selects the service whose client keys are
                        // used.
                        final Object result = discovery(firm, item.getName(), deployFuncs[0], deployFuncs[1], action,
                                funcParam(firm, item, action, actionForm));
                        logger.debug("Setup service {} with result : {}", item.getName(), result);
                    } catch (Throwable e) {
                        logger.warn("Execute function {} fail.", deployFuncs[1], e);
                    }
                }
            }
        }

        // The subclass output is wrapped once more, so callers get it nested inside this result.
        return new ObjectWebDataservice(service(firm, service, serviceIDList, action, actionForm));
    }

    /**
     * Returns client key from user current session to cloud.<br>
     * The returns parameter will be a pair of previous Cloud open API key and
     * secret key.<br>
     * NOTE: this information is the same as authentication key if request
     * by firm administrator, the user private key if request by user.
     *
     * @param firm
     *            firm information
     * @param serviceID
     *            identity of service on cloud.
     * @param action
     *            action has permission as different as administrator or
     *            normal user.
     * @return API key and secret key, or null if not authenticated
     */
    protected final Map<String, String> clientKey(final FirmInformation firm, final String serviceID,
            final AbstractBaseAction action) throws Exception {
        // Returns null when not authenticated, but an authenticated user may get an empty map.
        if (SecurityUtil.isAuthenticated()) {
            final Map<String, String> clientKeys = new HashMap<String, String>();
            // Holders of the "$sub_admin" role use the organization ID and secret of the firm as
            // keys.
            if (action.matchedRoles("$sub_admin")) {
                clientKeys.put("apikey", firm.getOrganId());
                clientKeys.put("seckey", firm.getSecret());
            } else {
                // Other users get their own key pair for the service. The map stays empty unless
                // both API key and secret key are non-empty.
                final ClientPairKey clientPair = FirmServiceUtil.proxyMngm().userApiKey(null,
                        SecurityUtil.getPrincipal(), serviceID, firm.getCloudDomain());

                if (clientPair != null && StringUtils.hasLength(clientPair.getApikey())
                        && StringUtils.hasLength(clientPair.getSecretkey())) {
                    clientKeys.put("apikey", clientPair.getApikey());
                    clientKeys.put("seckey", clientPair.getSecretkey());
                }
            }
            return clientKeys;
        }
        return null;
    }

    /**
     * Invokes a function of a bean of an application on the Cloud using the
     * client keys of the current user.
     *
     * @param firm
     *            firm information
     * @param appName
     *            application name requested com. through Cloud service, e.g
     *            <b>crm</b>.
     * @param beanName
     *            name of java bean invoked, e.g <b>organization</b>.
     * @param func
     *            function on bean, e.g <b>get</b>.
     * @param action
     *            current action has guard of processing feature.
     * @param params
     *            request parameters using as data parameter from computing
     *            method.
     * @throws Exception
     *             fail.
     */
    protected final Object discovery(final FirmInformation firm, final String appName, final String beanName,
            final String func, final AbstractBaseAction action, final Object[] params) throws Exception {

        // The application name is passed as the service ID for the key lookup.
        final Map<String, String> clientKeys = clientKey(firm, appName, action);

        // Keys may be null or empty here and are passed on unchanged.
        return discovery(firm.getUriPrefix(), appName, beanName, func, clientKeys, params);
    }

}
