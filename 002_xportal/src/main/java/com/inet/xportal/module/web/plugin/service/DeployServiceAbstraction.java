/*
 * Runs the shared flow for installing and removing a cloud application on an organization. Both
 * public entry points resolve the organization's service entry, find the application's position in
 * it and load the account profile before acting. Deploy calls the subclass hook, registers the
 * default sub-firm, the client key pair and the redirect's module list, and may start a background
 * data-initialization thread. Undeploy calls its hook and removes the application from groups and
 * REST policies. Both then evict the organization from the local cache and broadcast the eviction
 * to the cluster. The static initiator class list is filled on first use under its own lock and
 * read by FirmDataThreadInitiateProcess.
 */
package com.inet.xportal.module.web.plugin.service;

import com.inet.xportal.common.marketplace.DeployService;
import com.inet.xportal.module.datacenter.bo.ApplicationVersionBO;
import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.bo.AppRedirectBO;
import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.bo.RestApiPolicyBO;
import com.inet.xportal.module.web.data.PaymentSchedule;
import com.inet.xportal.module.web.model.CloudAppVersion;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.plugin.BeanFirmInitiateInvoke;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.message.OrganizationMessage;
import com.inet.xportal.web.transaction.JTASupported;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.xdb.util.CommonUtil;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DeployServiceAbstraction extends DataServiceMarker implements DeployService {

    protected static final Logger logger = LoggerFactory.getLogger(DeployServiceAbstraction.class);

    /**
     * Initiator bean classes found by the first scan, shared by every instance and read by
     * FirmDataThreadInitiateProcess. Holding String.class alone means the scan found none or
     * failed, so later calls neither rescan nor start a thread.
     */
    public static final List<Class<?>> dataClazzes = new ArrayList<>();

    @Inject
    private FirmServiceBO serviceBO;

    @Inject
    private RestApiPolicyBO restApiBO;

    @Inject
    protected FirmInformationBO firmBO;

    @Inject
    private ClientApplicationBO clientBO;

    @Inject
    private AppRedirectBO redirectBO;

    @Inject
    private ApplicationVersionBO appVerBO;

    @Inject
    private JTASupported jta;

    /**
     * Always returns null and is final, so subclasses cannot supply a per-request data service.
     */
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> attributes) throws WebOSBOException {
        return null;
    }

    @Override
    @ExposeAnnotation
    public final JSONObject deploy(String organId, String domain) {
        logger.debug("Application {} deploy to {}", domain, organId);
        // Every lookup failure below returns an empty JSON object rather than throwing, so only
        // the debug log shows which step failed.
        FirmService existEntry = serviceBO.loadByOrgId(organId);
        if (null == existEntry) {
            logger.debug("Service {} is not found in organization.", domain);
            return new JSONObject();
        }
        // A negative index means the domain is not among the organization's services. The same
        // index later picks the matching PaymentSchedule from the service options.
        int index = serviceBO.serviceIndex(existEntry, domain);
        if (index < 0) {
            logger.debug("Service {} is not found.", domain);
            return new JSONObject();
        }
        CloudApplication app = serviceBO.loadApplication(existEntry, index);
        if (null == app) {
            logger.debug("Service {} is not an application.", domain);
            return new JSONObject();
        }
        // With no profile nothing is deployed, yet the service entry is still returned as JSON.
        FirmInformation profileEntry = firmBO.loadByOrganId(organId);
        if (null != profileEntry) {
            logger.debug("Account {} is assigned to {} application", profileEntry.getUsername(), app.getName());
            // The redirect may be null. It is checked for a firm context both here and after the
            // hook runs.
            AppRedirect redirect = redirectBO.serviceContext(profileEntry.getCloudDomain(), organId, app.getName());
            // The default sub-firm is set only for profiles with a username, and the client key
            // pair only when the redirect also has a firm context.
            if (StringUtils.hasLength(profileEntry.getUsername())) {
                this.serviceBO.defaultSubFirm(profileEntry, app.getName());
                if (null != redirect && StringUtils.hasLength(redirect.getFirmContext())) {
                    this.clientBO.clientPairKeyRegister(profileEntry.getUsername(), redirect.getFirmContext(), profileEntry.getCloudDomain(), false);
                }
            }
            // Subclass hook. The cast requires the service option at the application's index to be
            // a PaymentSchedule, otherwise a ClassCastException ends the deploy.
            deploy(profileEntry, app, (PaymentSchedule) existEntry.getServiceOptions().get(index));
            if (null != redirect && StringUtils.hasLength(redirect.getFirmContext())) {
                // The application attribute is treated as a version id only when it is a valid
                // object id. That version's module list is then copied onto the redirect and
                // saved.
                if (StringUtils.hasLength(app.getAttribute()) && CommonUtil.isObjectId(app.getAttribute())) {
                    CloudAppVersion cloudAppVer = this.appVerBO.load(app.getAttribute());
                    if (cloudAppVer != null) {
                        redirect.setModules(cloudAppVer.getModule());
                        redirectBO.update(redirect.getUuid(), redirect);
                    }
                }
                logger.debug("init data from {} application to {} organization.", redirect.getAppname(), profileEntry.getOrganId());
                // Data initiation runs only when the redirect carries a firm context.
                this.dataInit(profileEntry, redirect.getFirmContext());
            }
            // Evicts the cached organization by URI prefix on this node, then broadcasts an
            // OrganizationMessage with the same prefix to the cluster.
            OrganizationManager.INSTANCE.organization().removeItem(profileEntry.getUriPrefix());
            OrganizationMessage message = new OrganizationMessage();
            message.setPrefix(profileEntry.getUriPrefix());
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(FirmInformationBO.class, message));
        }
        return JSONUtil.getJSONObject(existEntry);
    }

    /**
     * On first use, under the dataClazzes lock, collects the classes the finder reports for the
     * Named annotation that extend BeanFirmInitiateInvoke. It then hands the profile to a new
     * thread.
     */
    private void dataInit(FirmInformation profile, String cloudContext) {
        synchronized (dataClazzes) {
        if (this.dataClazzes.isEmpty()) {
            try {
                HashMap types = AnnotationUtil.classFinder(ConfigureLoader.INSTANCE.ini().getScanWebURL(), new String[]{Named.class.getName()});
                if (!CollectionUtils.isEmpty(types)) {
                    for (String clazzPath : (Set<String>) types.keySet()) {
                        Class requestClass = ClassUtils.forName(clazzPath);
                        if (ClazzUtils.isExtendedFrom(requestClass, BeanFirmInitiateInvoke.class)) {
                            this.dataClazzes.add(requestClass);
                        }
                    }
                }
                // String.class marks that no initiator beans were found
                if (this.dataClazzes.isEmpty()) {
                    this.dataClazzes.add(String.class);
                }
            } catch (Throwable throwable) {
                logger.error("Scanning for data initiator classes failed.", throwable);
                // A failed scan also records the marker, so later deployments do not retry the
                // scan.
                this.dataClazzes.add(String.class);
            }
        }
        }
        // When the marker is the only entry there are no initiators to run.
        if (this.dataClazzes.size() == 1 && this.dataClazzes.get(0).equals(String.class)) {
            return;
        }
        // The thread works outside the caller's transaction. Its failures are logged there and
        // never reach deploy.
        Thread thread = new Thread(new FirmDataThreadInitiateProcess(this.jta, profile));
        thread.start();
    }

    /**
     * Hook called after the key setup and before the redirect's modules are updated and data
     * initiation starts. It does nothing by default.
     */
    protected void deploy(FirmInformation profile, CloudApplication application, PaymentSchedule schedule) {
    }

    /**
     * Hook called before the application is removed from groups and REST policies. It is empty by
     * default.
     */
    protected void undeploy(FirmInformation profile, CloudApplication application, PaymentSchedule schedule) {
    }

    @Override
    @ExposeAnnotation
    public final JSONObject undeploy(String organId, String domain) {
        logger.debug("Application {} undeploy from {}", domain, organId);
        FirmService existEntry = serviceBO.loadByOrgId(organId);
        if (null == existEntry) {
            logger.debug("Service {} is not found in organization.", domain);
            return new JSONObject();
        }
        int index = serviceBO.serviceIndex(existEntry, domain);
        if (index < 0) {
            logger.debug("Service {} is not found.", domain);
            return new JSONObject();
        }
        CloudApplication app = serviceBO.loadApplication(existEntry, index);
        if (null == app) {
            logger.debug("Service {} is not an application.", domain);
            return new JSONObject();
        }
        FirmInformation profileEntry = firmBO.loadByOrganId(organId);
        if (null != profileEntry) {
            undeploy(profileEntry, app, (PaymentSchedule) existEntry.getServiceOptions().get(index));
            // Group membership and REST API policies are removed by application name after the
            // hook has run.
            serviceBO.getGroupBO().removeApplication(profileEntry.getUriPrefix(), app.getName());
            this.restApiBO.deleteByName(profileEntry.getOrganId(), app.getName());
            // Same local eviction and cluster broadcast as in deploy, so nodes drop the
            // organization's cached data.
            OrganizationManager.INSTANCE.organization().removeItem(profileEntry.getUriPrefix());
            OrganizationMessage message = new OrganizationMessage();
            message.setPrefix(profileEntry.getUriPrefix());
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(FirmInformationBO.class, message));
        }
        return JSONUtil.getJSONObject(existEntry);
    }
}
