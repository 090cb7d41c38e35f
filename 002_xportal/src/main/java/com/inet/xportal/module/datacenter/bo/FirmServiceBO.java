/*
 * Keeps one FirmService record per organisation, keyed by organId in the
 * "cloudms-datacenter-firmservice" collection, and manages that record's list of PaymentSchedule
 * service options and its theme pairs. Setup methods create the record and the firm's first
 * account. paymentConfirm applies paid items to expiry dates and licence units, and detailBuilder
 * sums prices through the package, application and policy BOs. registerService and
 * unregisterService attach or detach applications together with their redirects and role groups.
 * Options are found with indexOf on a PaymentSchedule that has only serviceID set, so these
 * lookups rely on PaymentSchedule equality matching on serviceID. In-memory changes reach storage
 * only where super.update or super.add is called.
 */
package com.inet.xportal.module.datacenter.bo;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.module.web.bo.AppRedirectBO;
import com.inet.xportal.module.web.bo.ConvergeSharedBO;
import com.inet.xportal.module.web.bo.FirmAccountBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.bo.FirmRoleGroupBO;
import com.inet.xportal.module.web.bo.RestApiPolicyBO;
import com.inet.xportal.module.web.data.LicenseType;
import com.inet.xportal.module.web.data.PaymentSchedule;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.data.PriceType;
import com.inet.xportal.module.web.data.ServiceType;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.model.PricePolicy;
import com.inet.xportal.module.web.model.ServicePackage;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.InitialAbstract;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.inet.xportal.xdb.persistence.JSONDB;
/**
 * Named bean that also runs init() through BeanInitiateInvoke, which builds the indexes and the
 * collaboration firm's record.
 */
@Named("FirmServiceBO")
public class FirmServiceBO extends InitialAbstract<FirmService> implements
        BeanInitiateInvoke {

    private static final Logger logger = LoggerFactory
            .getLogger(FirmServiceBO.class);

    /**
     * Loads service packages and prices them, both when building details and when computing the
     * member and capacity limits.
     */
    @Inject
    private ServicePackageBO pkgsvcBO;

    /**
     * Loads and prices applications, and also gives access to the price-policy BO and the
     * role-group BO used throughout.
     */
    @Inject
    private ApplicationBO appBO;

    /**
     * Filled lazily by getRedirectBO(), so other code should read it through that getter and not
     * the field.
     */
    private AppRedirectBO redirectBO = null;

    /**
     * Maps nested field names of the stored document to their element classes, so that
     * serviceOptions and themes convert back into typed lists; childrenConvertMap() hands it out.
     */
    private static final Map<String, Class<?>> children = new HashMap<String, Class<?>>();

    static {
        children.put("serviceOptions", PaymentSchedule.class);
        children.put("themes", PairValueGroup.class);
    }

    @Inject
    protected FirmServiceBO(
            @ContentContext(context = "CloudMngm") MagicContentBF bf) {
        // Binds this BO to the CloudMngm content context and to its own collection name.
        super(bf, "cloudms-datacenter-firmservice");
    }

    public ApplicationBO getApplicationBO() {
        return appBO;
    }

    public PricePolicyBO getPolicyBO() {
        return appBO.getPolicyBO();
    }

    public ServicePackageBO getPackageBO() {
        return pkgsvcBO;
    }

    public FirmRoleGroupBO getGroupBO() {
        return appBO.getGroupBO();
    }

    /**
     * Makes sure the firm whose prefix is the configured collaboration prefix has a FirmService.
     * It does nothing if that prefix has no firm, if no application has that name, or if the
     * record already exists. The new record is a non-package service whose servicePackageID holds
     * the application's uuid, which is exactly what applications(FirmService) later loads through
     * appBO.load in its non-package branch.
     */
    public void collaborationSetup() {
        FirmInformationBO firmBO = WebContext.INSTANCE.cache().getBean(
                FirmInformationBO.class);
        String prefix = ConfigureLoader.INSTANCE.serviceContext()
                .collaborataion();
        if (firmBO.existsPrefix(prefix)) {
            CloudApplication app = appBO.loadByName(prefix);
            if (app != null) {
                FirmInformation firm = firmBO.loadByPrefix(prefix);
                // firm is taken as non-null here because existsPrefix has just confirmed the
                // prefix.
                FirmService serv = this.loadByOrgId(firm.getOrganId());
                if (serv == null) {
                    serv = new FirmService();
                    serv.setServicePackage(false);
                    serv.setOrganId(firm.getOrganId());
                    serv.setServicePackageID(app.getUuid());
                    serv.setServicePackage(false);
                    super.add(serv);
                }
            }
        }
    }

    /**
     * Creates the firm's service record only when none exists for its organId. The account step
     * and the masterShared call still run on every call, even when the record already exists.
     */
    public void firmSetup(FirmInformation firm, ServicePackage service,
            boolean trial, PriceType type) {
        if (!existsOrgId(firm.getOrganId())) {
            FirmService sops = new FirmService();
            sops.setOrganId(firm.getOrganId());
            sops.setServicePackageID(service.getUuid());
            sops.setType(type.name());
            if (trial) {
                // Trial end is now plus the package's trial days; for example, with trialDay 14
                // the trial ends 14 days from this moment, stored in milliseconds.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, service.getTrialDay());
                sops.setTrialTime(cal.getTimeInMillis());
            } else {
                // A trial time of 0 marks a record that has no trial.
                sops.setTrialTime(0);
            }
            super.add(sops);
        }

        // The first account is added only when the firm carries a non-empty username.
        if (StringUtils.hasLength(firm.getUsername())) {
            MemberDTO dto = new MemberDTO(firm.getUsername(),
                    BaseUserModel.getFullname(firm.getFname(), firm.getMname(),
                            firm.getLname()), firm.getPosition());
            WebContext.INSTANCE.cache().getBean(FirmAccountBO.class)
                    .add(firm.getOrganId(), dto);
        }

        WebContext.INSTANCE.cache().getBean(ConvergeSharedBO.class)
                .masterShared(firm.getOrganId());
    }

    public void defaultSubFirm(FirmInformation firm, String application) {
        defaultSubFirm(firm, application, firm.getUsername());
    }

    /**
     * Grants the user the two default role groups for the given application within the firm.
     */
    public void defaultSubFirm(FirmInformation firm, String application,
            String username) {
        appBO.getGroupBO().roleAdd(firm, application, username,
                "SubFirm Rights");
        appBO.getGroupBO().roleAdd(firm, application, username,
                "UserFirm Rights");
    }

    public void themeApplied(FirmInformation firm, String appid,
            String themeRef) {
        this.themeApplied(firm, appid, themeRef, true);
    }

    public boolean themeApplied(FirmInformation firm, String appid,
            String themeRef, boolean active) {
        return themeApplied(this.loadByOrgId(firm.getOrganId()), appid,
                themeRef, active);
    }

    public boolean themeApplied(FirmService service, String appid,
            String themeRef) {
        return themeApplied(service, appid, themeRef, true);
    }

    /**
     * Returns false when the service is null or when the application is not one of its options;
     * otherwise it saves the record and returns true. The option's attribute always takes the
     * theme reference, and the theme pair is added once per name and group. When active, every
     * pair in that application's group is cleared to "" except the named one, which keeps its
     * reference as its value. For example, themes A and B exist for app x, and applying B actively
     * leaves A with "" and B with "B". When inactive, the other pairs are not touched.
     */
    public boolean themeApplied(FirmService service, String appid,
            String themeRef, boolean active) {
        if (service != null) {
            PaymentSchedule ps = new PaymentSchedule();
            ps.setServiceID(appid);
            int idx = service.getServiceOptions().indexOf(ps);
            if (idx >= 0) {
                service.getServiceOptions().get(idx).setAttribute(themeRef);

                PairValueGroup pair = new PairValueGroup();
                pair.setName(themeRef);
                if (active) {
                    pair.setValue(themeRef);
                }

                pair.setGroup(appid);
                // Depends on PairValueGroup equality to avoid a duplicate entry; an inactive pair
                // is built without a value, which the equality check may or may not consider.
                if (!service.getThemes().contains(pair)) {
                    service.getThemes().add(pair);
                }

                if (active) {
                    for (PairValueGroup pvg : service.getThemes()) {
                        if (pvg.getGroup().equals(appid)) {
                            if (pvg.getName().equals(themeRef)) {
                                pvg.setValue(themeRef);
                            } else {
                                pvg.setValue("");
                            }
                        }
                    }
                }
                
                super.update(service.getUuid(), service);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the schedule only if an equal one is not yet present; for a duplicate nothing changes
     * and nothing is saved. A non-empty attribute becomes the active theme of that service's
     * group, with the same clearing of the other themes in the group that themeApplied does.
     */
    public void serviceRegister(FirmService service, PaymentSchedule scheduler) {
        if (!service.getServiceOptions().contains(scheduler)) {
            service.getServiceOptions().add(scheduler);
            if (StringUtils.hasLength(scheduler.getAttribute())) {
                PairValueGroup pair = new PairValueGroup();
                pair.setGroup(scheduler.getServiceID());
                pair.setName(scheduler.getAttribute());
                pair.setValue(scheduler.getAttribute());
                if (!service.getThemes().contains(pair)) {
                    service.getThemes().add(pair);
                }
                for (PairValueGroup pvg : service.getThemes()) {
                    if (pvg.getGroup().equals(scheduler.getServiceID())) {
                        if (pvg.getName().equals(scheduler.getAttribute())) {
                            pvg.setValue(scheduler.getAttribute());
                        } else {
                            pvg.setValue("");
                        }
                    }
                }
            }
            super.update(service.getUuid(), service);
        }
    }

    /**
     * True when at least one record carries this organId.
     */
    public boolean existsOrgId(String orgId) {
        return (this.count((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("organId").equal(
                orgId)) > 0);
    }

    /**
     * Returns the record matched by organId, or null when there is none; almost every other method
     * starts from this lookup.
     */
    public FirmService loadByOrgId(String orgId) {
        return this.load((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("organId").equal(
                orgId));
    }

    public List<PairValueGroup> serviceTheme(String organId) {
        return serviceTheme(this.loadByOrgId(organId));
    }

    /**
     * Gives an empty list for a missing service, and otherwise the record's own theme list, not a
     * copy made here.
     */
    public List<PairValueGroup> serviceTheme(FirmService service) {
        if (service == null) {
            return new ArrayList<PairValueGroup>();
        } else {
            return service.getThemes();
        }
    }

    /**
     * Walks detail.items and skips entries that lack serviceType or serviceID. APPLICATION items
     * update an existing option only. INFRASTRUCTURE items extend the firm's expiry and clear the
     * service trial. Other items need serviceUnit and either add units to an existing option or
     * create one from its price policy. Returns true if anything changed. Neither the service nor
     * the firm is saved here, so the caller must persist both. Items are applied in list order, so
     * an INFRASTRUCTURE item that comes before a unit item changes the expiry date that the unit
     * item copies.
     */
    @SuppressWarnings("unchecked")
    public boolean paymentConfirm(FirmService service, FirmInformation firm,
            JSONObject detail) {
        boolean causing = false;
        boolean storage = false;
        if (detail.has("items")) {
            List<JSONObject> items = (List<JSONObject>) detail.get("items");
            for (JSONObject item : items) {
                if (item.has("serviceType") && item.has("serviceID")) {
                    String appid = item.getString("serviceID");
                    String type = item.getString("serviceType");
                    if (ServiceType.APPLICATION.name().equals(type)) {
                        PaymentSchedule ps = new PaymentSchedule();
                        ps.setServiceID(appid);
                        int idx = service.getServiceOptions().indexOf(
                                ps);
                        if (idx >= 0) {
                            causing = true;
                            service.getServiceOptions().get(idx)
                                    .setTrialTime(0);
                            service.getServiceOptions()
                                    .get(idx)
                                    .setStatus(
                                            PaymentStatus.APPROVED.name());
                            // The new period starts from the option's current expiry when it is
                            // set (>0), and from now otherwise, so paying before expiry adds time
                            // on top of the time left.
                            Calendar cal = Calendar.getInstance();
                            if (service.getServiceOptions().get(idx)
                                    .getExpired() > 0) {
                                cal.setTimeInMillis(service.getServiceOptions()
                                        .get(idx).getExpired());
                            }
                            service.getServiceOptions()
                                    .get(idx)
                                    .setExpired(
                                            FirmServiceUtil
                                                    .expiredPeriod(cal,
                                                            service.getType()));
                        }
                    } else if (ServiceType.INFRASTRUCTURE.name().equals(type)) {
                        causing = true;
                        service.setTrialTime(0);
                        Calendar cal = Calendar.getInstance();
                        if (firm.getExpiredDate() > 0) {
                            cal.setTimeInMillis(firm.getExpiredDate());
                        }
                        firm.setExpiredDate(FirmServiceUtil.expiredPeriod(cal,
                                service.getType()));
                    } else {
                        if (item.has("serviceUnit")) {
                            int unit = item.getInt("serviceUnit");
                            PaymentSchedule ps = new PaymentSchedule();
                            ps.setServiceID(appid);
                            int idx = service.getServiceOptions().indexOf(ps);
                            if (idx >= 0) {
                                ps = service.getServiceOptions().get(idx);
                                ps.setTrialTime(0);
                                ps.setStatus(PaymentStatus.APPROVED.name());
                                // Unit-based options share the firm's expiry instead of running a
                                // period of their own.
                                ps.setExpired(firm.getExpiredDate());
                                // Units add up; for example, an option holding 5 units that is
                                // paid for 3 more ends with 8.
                                ps.setLicenseUnit(ps.getLicenseUnit() + unit);
                                storage = storage || (ServiceType.CAPACITY.name()
                                        .equals(ps.getType()));
                                causing = true;
                            } else {
                                // For an option not yet present, serviceID is treated as a
                                // price-policy id; if no such policy exists, the item is silently
                                // ignored.
                                PricePolicy pp = getPolicyBO().load(appid);
                                if (pp != null) {
                                    ps.setType(pp.getType());
                                    ps.setDeployedTime(System
                                            .currentTimeMillis());
                                    ps.setLicenseUnit(unit);
                                    ps.setExpired(firm.getExpiredDate());
                                    ps.setTrialTime(0);
                                    ps.setStatus(PaymentStatus.APPROVED.name());
                                    service.getServiceOptions().add(ps);
                                    storage = storage || (ServiceType.CAPACITY.name()
                                            .equals(ps.getType()));
                                    causing = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The email quota is recomputed only when a CAPACITY option changed; maxCapacity reloads
        // the package and each policy to get the total.
        if (storage) {
            firm.setEmailQuota(maxCapacity(service));
        }

        return causing;
    }

    /**
     * Returns -1 for a missing service, and otherwise the package price plus the price of every
     * option, with each builder also given items. PriceType.valueOf throws if the stored type is
     * null or is not the name of a constant.
     */
    public float detailBuilder(FirmService service, FirmInformation firm,
            List<JSONObject> items) {
        if (service == null) {
            return -1.0f;
        }

        float amount = 0.0f;
        PriceType type = PriceType.valueOf(service.getType());

        if (StringUtils.hasLength(service.getServicePackageID())) {
            ServicePackage sp = pkgsvcBO.load(service.getServicePackageID());
            amount = detailBuilder(sp, type, firm, items);
        }

        if (!CollectionUtils.isEmpty(service.getServiceOptions())) {
            for (PaymentSchedule ps : service.getServiceOptions()) {
                // The type is compared here without regard to case, unlike loadApplication and the
                // package branch of applications, which compare with equals.
                if (ServiceType.APPLICATION.name()
                        .equalsIgnoreCase(ps.getType())) {
                    CloudApplication app = appBO.load(ps.getServiceID());
                    amount += appBO.detailBuilder(app, type,
                            firm.getUriPrefix(), ps.getLicenseUnit(), items);
                } else {
                    PricePolicy pp = appBO.getPolicyBO().load(ps.getServiceID());
                    amount += appBO.getPolicyBO().detailBuilder(pp, type,
                            ps.getLicenseUnit(), items);
                }
            }
        }

        return amount;
    }

    /**
     * Prices the package for one unit unless its licence is per USER; then the unit count is the
     * number of users the firm has in the collaboration application. A null package costs 0.
     */
    public float detailBuilder(ServicePackage sp, PriceType type,
            FirmInformation firm, List<JSONObject> items) {
        if (sp != null) {
            int counter = 1;
            if (LicenseType.USER.name().equalsIgnoreCase(sp.getLicense())) {
                counter = appBO.getGroupBO().applicationCount(
                        firm.getUriPrefix(),
                        ConfigureLoader.INSTANCE.serviceContext()
                                .collaborataion());
            }

            return pkgsvcBO.detailBuilder(sp, type, counter, items);
        } else {
            return 0.0f;
        }
    }

    // removes the firm service when the firm information is removed.
    @ActionDependAnnotation(type = "firmRemoveOrganId")
    public void removeByOrganId(String orgId) throws WebOSBOException {
        // Deletes every record whose organId matches, not just the first.
        super.remove((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("organId").equal(orgId));
    }

    public CloudApplication getApplication(String orgId, String appid) {
        return getApplication(loadByOrgId(orgId), appid);
    }

    /**
     * Matches the application by name without regard to case among the service's applications;
     * returns null if there is none.
     */
    public CloudApplication getApplication(FirmService service, String appid) {
        SearchDTO<CloudApplication> search = applications(service);
        if (search != null && search.getTotal() > 0) {
            for (CloudApplication app : search.getItems()) {
                if (app.getName().equalsIgnoreCase(appid)) {
                    return app;
                }
            }
        }

        return null;
    }

    public SearchDTO<CloudApplication> applications(String orgId) {
        return applications(this.loadByOrgId(orgId));
    }

    /**
     * Returns null for a missing service or when no application resolves. A package service
     * gathers the package's application ids plus the ids of APPLICATION-type options and queries
     * them together. A non-package service treats servicePackageID as a single application id.
     */
    public SearchDTO<CloudApplication> applications(FirmService service) {
        if (service == null) {
            return null;
        } else {
            if (service.isServicePackage()) {
                // package services
                ServicePackage sp = pkgsvcBO.load(service.getServicePackageID());
                List<String> applications = (sp != null ? sp.getApplications()
                        : new ArrayList<String>());

                // of individual applications.
                if (!CollectionUtils.isEmpty(service.getServiceOptions())) {
                    for (PaymentSchedule ps : service.getServiceOptions()) {
                        if (ServiceType.APPLICATION.name().equals(ps.getType())) {
                            applications.add(ps.getServiceID());
                        }
                    }
                }

                // all application were requested in search.
                return (applications.size() > 0 ? appBO.query(applications)
                        : null);
            } else {
                // simple it's only one service application.
                CloudApplication app = appBO.load(service.getServicePackageID());
                return (app != null ? new SearchDTO<CloudApplication>(
                        CollectionUtils.asList(app)) : null);
            }
        }
    }

    /**
     * Returns only the requested ids that are options of APPLICATION type and load to an
     * application; unknown ids are skipped, and missing inputs give an empty list.
     */
    public List<CloudApplication> applications(FirmService service,
            List<String> services) throws WebOSBOException {
        List<CloudApplication> applications = new ArrayList<CloudApplication>();
        if (service == null || CollectionUtils.isEmpty(service.getServiceOptions())
                || CollectionUtils.isEmpty(services)) {
            return applications;
        }

        for (String srvid : services) {
            // find by serviceid
            int idx = serviceIndex(service, srvid);
            if (idx >= 0) {
                // load application by serviceid
                CloudApplication app = loadApplication(service, idx);
                if (app != null) {
                    applications.add(app);
                }
            }
        }

        return applications;
    }

    public List<CloudApplication> registerService(FirmInformation firm)
            throws WebOSBOException {
        return registerService(firm, firm.getUsername());
    }

    public List<CloudApplication> registerService(FirmInformation firm,
            String username) throws WebOSBOException {
        return registerService(firm, username, null);
    }

    public List<CloudApplication> registerService(FirmInformation firm,
            List<String> services) throws WebOSBOException {
        return registerService(firm, firm.getUsername(), services);
    }

    /**
     * Fetches the bean from the web context cache on first use and reuses it afterwards.
     */
    public AppRedirectBO getRedirectBO() {
        if (redirectBO == null) {
            redirectBO = WebContext.INSTANCE.cache().getBean(AppRedirectBO.class);
        }
        return redirectBO;
    }

    /**
     * Turns the given redirect into a non-master entry of this firm, with its organ id and URI
     * prefix set and its uuid blanked, then adds it. A null redirect passes through and nothing is
     * added.
     */
    public AppRedirect redirectRegister(FirmInformation firm,
            AppRedirect redirect) {
        if (redirect != null) {
            redirect.setMaster(false);
            redirect.setUuid("");
            redirect.setOrganId(firm.getOrganId());
            redirect.setUriPrefix(firm.getUriPrefix());
            getRedirectBO().add(redirect);
        }
        return redirect;
    }

    /**
     * Returns null when the firm has no service record. With no requested ids it registers every
     * application of the service; otherwise it registers only the requested ones that resolve to
     * an application. For each application it copies the redirect found by cloud domain and name
     * and grants the default roles to username. Returns the registered applications.
     */
    public List<CloudApplication> registerService(FirmInformation firm,
            String username, List<String> services) throws WebOSBOException {
        FirmService service = loadByOrgId(firm.getOrganId());
        if (service == null) {
            return null; // nothing.
        }

        List<CloudApplication> applications = new ArrayList<CloudApplication>();
        if (CollectionUtils.isEmpty(services)) {
            // register all applications
            SearchDTO<CloudApplication> search = applications(service);
            if (search != null && !CollectionUtils.isEmpty(search.getItems())) {
                for (CloudApplication app : search.getItems()) {
                    applications.add(app);
                    // register into redirect.
                    redirectRegister(firm, getRedirectBO().loadByName(
                            firm.getCloudDomain(), "", app.getName()));
                    // register for default role.
                    defaultSubFirm(firm, app.getName(), username);
                }
            }
        } else {
            // register based on what requested
            for (String srvid : services) {
                CloudApplication app = loadApplication(service, srvid);
                if (app != null) {
                    applications.add(app);
                    // register into redirect.
                    redirectRegister(
                            firm,
                            getRedirectBO().loadByName(firm.getCloudDomain(),
                                    "", app.getName()));
                    // register for default role.
                    defaultSubFirm(firm, app.getName(), username);
                }
            }
        }
        return applications;
    }

    /**
     * Saves the record after unregistering, because the overload below only edits the in-memory
     * options.
     */
    public void unregisterService(FirmInformation firm, List<String> services)
            throws WebOSBOException {
        FirmService service = loadByOrgId(firm.getOrganId());
        if (service != null) {
            unregisterService(firm, service, services);
            super.update(service.getUuid(), service);
        }
    }

    /**
     * Marketplace applications also lose their redirect, their REST API policy and their
     * role-group entry. The option itself is removed whenever the id is found, even for
     * non-application types. The index is looked up again for each id, so the list shifting after
     * a removal does not misdirect later removals.
     */
    public void unregisterService(FirmInformation firm, FirmService service,
            List<String> services) throws WebOSBOException {
        if (service == null || CollectionUtils.isEmpty(service.getServiceOptions())
                || CollectionUtils.isEmpty(services)) {
            return;
        }

        RestApiPolicyBO restApiPolicyBO = WebContext.INSTANCE.cache()
                .getBean(RestApiPolicyBO.class);

        for (String srvid : services) {
            int idx = serviceIndex(service, srvid);
            if (idx >= 0) {
                CloudApplication app = loadApplication(service, idx);
                if (app != null) {
                    if (app.isMarketplace()) {
                        // remove redirect
                        getRedirectBO().deleteByName(service.getOrganId(),
                                app.getName());
                        // remove restapi policy
                        restApiPolicyBO.deleteByName(service.getOrganId(),
                                app.getName());
                        // remove application for role if it was exists.
                        appBO.getGroupBO().removeApplication(
                                firm.getUriPrefix(), app.getName());
                    }
                }
                service.getServiceOptions().remove(idx);
            }
        }
    }

    /**
     * Returns -1 for a null service; otherwise the position of the option with this serviceID, or
     * -1 through indexOf.
     */
    public int serviceIndex(FirmService service, String appid) {
        if (service == null) {
            return -1;
        }
        PaymentSchedule ps = new PaymentSchedule();
        ps.setServiceID(appid);
        int index = service.getServiceOptions().indexOf(ps);
        logger.debug("Service {} found {}", appid, index);
        return index;
    }

    /**
     * Returns the record's own option object, so edits to it change the service until it is saved.
     */
    public PaymentSchedule paymentSchedule(FirmService service, String appid) {
        int index = serviceIndex(service, appid);
        if (index >= 0) {
            return service.getServiceOptions().get(index);
        }
        return null;
    }

    public CloudApplication loadApplication(String orgId, String appid) {
        return loadApplication(loadByOrgId(orgId), appid);
    }

    public CloudApplication loadApplication(FirmService service, String appid) {
        return loadApplication(service, serviceIndex(service, appid));
    }

    /**
     * Loads an application only for an APPLICATION-type option; any other type, a null service or
     * a negative index gives null. An index at or past the list size makes get throw.
     */
    public CloudApplication loadApplication(FirmService service, int index) {
        if (service != null && index >= 0) {
            PaymentSchedule ps = service.getServiceOptions().get(index);
            logger.debug("loadApplication {} with type : {}",
                    ps.getServiceID(), ps.getType());
            if (ServiceType.APPLICATION.name().equals(ps.getType())) {
                return appBO.load(ps.getServiceID());
            }
        }
        return null;
    }

    public int maxMember(String orgId) {
        return maxMember(this.loadByOrgId(orgId));
    }

    /**
     * Member limit is the package's maxUser plus, for each approved SYSTEMUSER option, its policy
     * unit times its licence units. For example, maxUser 10 and one option with unit 5 and 2
     * licences gives 20. A missing service gives 0.
     */
    public int maxMember(FirmService service) {
        int max = 0;

        if (service != null) {
            ServicePackage sp = getPackageBO().load(
                    service.getServicePackageID());
            if (sp != null) {
                max = sp.getMaxUser();
            }

            if (!CollectionUtils.isEmpty(service.getServiceOptions())) {
                for (PaymentSchedule ps : service.getServiceOptions()) {
                    if (ServiceType.SYSTEMUSER.name().equalsIgnoreCase(
                            ps.getType())
                            && PaymentStatus.APPROVED.name().equals(
                                    ps.getStatus())) {
                        PricePolicy pp = getPolicyBO().load(ps.getServiceID());
                        if (pp != null) {
                            max += (pp.getUnit() * ps.getLicenseUnit());
                        }
                    }
                }
            }
        }

        return max;
    }

    public int maxCapacity(String orgId) {
        return this.maxCapacity(this.loadByOrgId(orgId));
    }

    /**
     * Gives 0 for a missing service; otherwise it loads the service's package and delegates.
     */
    public int maxCapacity(FirmService service) {
        return (service != null ? maxCapacity(service, getPackageBO().load(
                service.getServicePackageID())) : 0);
    }

    /**
     * Same sum as maxMember, but over the package's maxCapacity and approved CAPACITY options;
     * options whose policy is missing add nothing.
     */
    public int maxCapacity(FirmService service, ServicePackage sp) {
        int max = 0;

        if (service != null) {
            if (sp != null) {
                max = sp.getMaxCapacity();
            }

            if (!CollectionUtils.isEmpty(service.getServiceOptions())) {
                for (PaymentSchedule ps : service.getServiceOptions()) {
                    if (ServiceType.CAPACITY.name().equalsIgnoreCase(
                            ps.getType())
                            && PaymentStatus.APPROVED.name().equals(
                                    ps.getStatus())) {
                        PricePolicy pp = getPolicyBO().load(ps.getServiceID());
                        if (pp != null) {
                            max += (pp.getUnit() * ps.getLicenseUnit());
                        }
                    }
                }
            }
        }

        return max;
    }

    @Override
    public void init() {
        // The organId index serves every lookup made by loadByOrgId, existsOrgId and
        // removeByOrganId.
        ensureIndex("organId");
        ensureIndex("organId,serviceOptions.appname");
        // make sure the collaboration firm has its service.
        this.collaborationSetup();
    }

    /**
     * Tells the base class which model each stored document converts into.
     */
    @Override
    protected Class<FirmService> getClassConvetor() {
        return FirmService.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }
}
