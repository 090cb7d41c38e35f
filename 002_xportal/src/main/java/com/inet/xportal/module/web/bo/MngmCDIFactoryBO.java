/*
 * Serves the MngmFactory contract as a facade over many business beans. Most methods fetch a bean
 * through beanContext, make one call, and often swap a null result for an empty object or list.
 * The heavier work is in a few places: cluster profile sync (profileCluster), service discovery
 * with a DiscoveryManager cache and an AppService fallback, SMS routing from notifyRule into
 * notifySMS, building payment transactions from a JSON payload, and translation lookup that falls
 * back to an external translator and stores the result. The shared state is the per-instance bean
 * cache plus the injected global dictionary and push configuration.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.cloud.bo.ClientPairKeyBO;
import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.module.datacenter.bo.ApplicationClusterBO;
import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.api.MngmFactory;
import com.inet.xportal.module.web.cache.DiscoveryManager;
import com.inet.xportal.module.web.data.FirmMemberDTO;
import com.inet.xportal.module.web.data.FriendDTO;
import com.inet.xportal.module.web.data.MercuryConfigure;
import com.inet.xportal.module.web.data.PaymentSchedule;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.data.PolicyContext;
import com.inet.xportal.module.web.data.RegisterDTO;
import com.inet.xportal.module.web.data.RestrictPairValue;
import com.inet.xportal.module.web.data.RestrictValue;
import com.inet.xportal.module.web.data.ServiceType;
import com.inet.xportal.module.web.model.AppService;
import com.inet.xportal.module.web.model.CallbackPersist;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.ConferenceGroup;
import com.inet.xportal.module.web.model.DepartmentLevel;
import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.model.FirmSignature;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.module.web.model.IoTClient;
import com.inet.xportal.module.web.model.NotifyDefRole;
import com.inet.xportal.module.web.model.NotifyProvider;
import com.inet.xportal.module.web.model.OAuthService;
import com.inet.xportal.module.web.model.PaymentMethod;
import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.module.web.model.SMSProviderCfg;
import com.inet.xportal.module.web.plugin.SMSServiceProvider;
import com.inet.xportal.module.web.plugin.ThemeAppService;
import com.inet.xportal.module.web.provider.UnifiedPushConfig;
import com.inet.xportal.module.web.translate.GoogleAPI;
import com.inet.xportal.module.web.translate.Translate;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.AbstractBaseConfigBO;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.MultilangualBO;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.data.ClusterMember;
import com.inet.xportal.nosql.web.data.DiscoveryDTO;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.NotifyResult;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.data.SignatureDTO;
import com.inet.xportal.nosql.web.data.TransOption;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.annotation.XPortalRemoteAnnotation;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.BeanGlobalVariable;
import com.inet.xportal.web.model.NotifyTemplate;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of cloud-mngm cdi service
 */
@Named("MngmCDIFactoryBO")
@XPortalRemoteAnnotation(proxy = MngmFactory.class, remote = false)
public class MngmCDIFactoryBO implements MngmFactory {

    /**
     * Used for warnings when a side call fails and for debug traces; every caught Throwable in
     * this class is logged or turned into a result, never rethrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(MngmCDIFactoryBO.class);

    /**
     * Global pair-value dictionary from the GlobalPairValue application context; only oauthClients
     * reads it, querying the CLOUD-OAUTH-SERVICE group.
     */
    @Inject
    @ApplicationContext(context = "GlobalPairValue")
    private GlobalDictionaryBO globalBO;

    /**
     * Push configuration bean; unifiedPushProfile casts it to BeanGlobalVariable, so the injected
     * object must implement that interface or the call throws ClassCastException.
     */
    @Inject
    @ApplicationContext(context = "UnifiedPushConfig")
    private UnifiedPushConfig pushCfg;

    // beans resolved from the web context, cached by class
    private ConcurrentHashMap<Class<?>, Object> beanCache = new ConcurrentHashMap<Class<?>, Object>();

    /**
     * Resolves a bean from the web context the first time a class is asked for, then serves it
     * from beanCache. The unchecked cast relies on each entry being stored under its own class
     * key. ConcurrentHashMap rejects null values, so a class the context cannot resolve makes put
     * throw NullPointerException instead of caching null.
     */
    private <T> T beanContext(Class<T> t) {
        if (!beanCache.containsKey(t)) {
            beanCache.put(t, WebContext.INSTANCE.cache().getBean(t));
        }
        return (T) beanCache.get(t);
    }

    @Override
    public JSONObject unifiedPushProfile() {
        // The result of variable(null) is cast to JSONObject. A result of another type throws
        // ClassCastException. A null result is passed through, and webchatServer checks for it.
        return (JSONObject) ((BeanGlobalVariable) pushCfg).variable(null);
    }

    @Override
    public String webchatServer() {
        JSONObject push = this.unifiedPushProfile();

        // Without a push profile the result is the empty string. json-lib's getString throws
        // JSONException when the profile has no webchat key.
        return push != null ? push.getString("webchat") : "";
    }

    @Override
    public List<String> sockets() {
        // Reads the socket list held by OAuthServiceBO; profileCluster is what adds OAuthService
        // entries there, each carrying a member's socket flag.
        return beanContext(OAuthServiceBO.class).sockets();
    }

    @Override
    public String domainPath(String fkey) {
        // load firm uriprefix of key which is appname

        Query fQuery = (Query) new QueryImpl().field("appname").equal(fkey);
        // find application of Application instance
        AppRedirect oAppRedirect = beanContext(AppRedirectBO.class).load((QueryImpl) fQuery);
        // The redirect is matched by appname alone, with no domain or organization filter. Its
        // domain and firm context are joined by PageUtil.uriBuilder, and an unknown appname yields
        // the empty string.
        return oAppRedirect != null ? PageUtil.uriBuilder(oAppRedirect.getDomain(), oAppRedirect.getFirmContext())
                : "";
    }

    @Override
    public boolean requestMatched(String domain, String uri, String method) {
        // A null or empty domain falls back to the cloud domain cached in the web context before
        // the request is matched.
        if (!StringUtils.hasLength(domain)) {
            domain = WebContext.INSTANCE.cache().getCloudDomain();
        }
        return beanContext(OAuthServiceBO.class).matched(domain, uri, method);
    }

    @Override
    public String[] restExpose(String domain, String appName, String serviceName, String method, long expired) {

        // appName is not passed on; the policy match uses only domain, service name, method and
        // the expired value.
        return beanContext(RestApiPolicyBO.class).matched(domain, serviceName, method, expired);
    }

    @Override
    public List<String> dnsPrefetch(String domain) {
        // find dns prefetch by cloud domain
        return beanContext(ApplicationClusterBO.class).dnsPrefetch(domain);
    }

    /**
     * site is not consulted; the redirect is resolved only from its own cloud domain, organization
     * and appname.
     */
    @Override
    public AppRedirect appRedirect(SiteDataModel site, AppRedirect redirect) {
        // A null request gets a fresh empty AppRedirect, not null, and so does a request with no
        // stored match.
        if (redirect == null)
            return new AppRedirect();

        // search redirect application base on its appname
        AppRedirect oRedirect = beanContext(AppRedirectBO.class).loadByName(redirect.getCloudDomain(), redirect.getOrganId(),
                redirect.getAppname());

        return oRedirect == null ? new AppRedirect() : oRedirect;
    }

    @Override
    public List<AppRedirect> appRegister(SiteDataModel site, List<AppRedirect> apps, boolean full) {

        // site is ignored; the apps and the full flag go straight to AppRedirectBO.register.
        return beanContext(AppRedirectBO.class).register(apps, full);
    }

    @Override
    public Map<String, Boolean> theme(String domain, String appName, String theme) {

        // Theme handling comes from the ThemeAppService registered under the theme-app key in
        // OverrideFactory, not from a bean in the web context cache.
        return OverrideFactory.INSTANCE.service(ThemeAppService.class, "theme-app").theme(domain,
                appName, theme);
    }

    @Override
    public void masterRegister(String appName, List<String> appNames) {

        // Records appName as the master shared by the listed applications through
        // ConvergeSharedBO.
        beanContext(ConvergeSharedBO.class).masterShared(appName, appNames);
    }

    @Override
    public AppRedirect serviceContext(SiteDataModel site, AppRedirect redirect) {
        // A null request yields an empty AppRedirect. Unlike appRedirect, a lookup miss below is
        // returned as null, so callers must check for it.
        if (redirect == null)
            return new AppRedirect();

        // search redirect application base on its appname
        AppRedirect oRedirect = beanContext(AppRedirectBO.class).serviceContext(redirect.getCloudDomain(), redirect.getOrganId(),
                redirect.getAppname());

        return oRedirect;

    }

    @Override
    public boolean converge(SiteDataModel site, AppRedirect redirect, String master) {
        // A null request answers false without touching storage; otherwise the converge result of
        // AppRedirectBO is returned as is.
        if (redirect == null)
            return false;

        return beanContext(AppRedirectBO.class).converge(redirect.getCloudDomain(), redirect.getOrganId(), redirect.getAppname(),
                master);
    }

    @Override
    public List<AppRedirect> converge(String cloudDomain, String organId, List<AppRedirect> app, String master) {

        // The app list argument is not used; the result is the application list for the cloud
        // domain and organization under the given master.
        return beanContext(AppRedirectBO.class).application(cloudDomain, organId, master);

    }

    @Override
    public List<AppRedirect> converge(String cloudDomain, String organId, String master) {

        // Returns the applications shared under master within the cloud domain and organization,
        // straight from convergeshared.
        return beanContext(AppRedirectBO.class).convergeshared(cloudDomain, organId, master);

    }

    @Override
    public DiscoveryDTO discovery(SiteDataModel site, AppRedirect app, String service, String method) {
        // Lookup order is the DiscoveryManager cache, then the service exposed through
        // AppRedirectBO.expose, then the AppService record of the application itself. The first
        // hit is cached under (app, service, method), so later calls skip storage. A null app gets
        // an empty DTO.
        if (app == null)
            return new DiscoveryDTO();

        // get discovery data from cache
        DiscoveryDTO discovery = DiscoveryManager.INSTANCE.getItem(app, service, method);

        // if information is empty
        if (discovery == null) {
            // search discovery of cloud service running in this application.
            discovery = beanContext(AppRedirectBO.class).expose(app.getCloudDomain(), app.getOrganId(), app.getAppname(),
                    service, method);

            // if discovery is not found, discovery from application service of current
            // application
            if (discovery == null) {
                // search for application service
                AppService appservice
                        = beanContext(AppServiceBO.class).loadByName(app.getCloudDomain(), app.getAppname(), service,
                                method);

                // When neither source knows the service, an empty DTO is returned and nothing is
                // cached, so the next call searches again.
                if (appservice == null) {
                    return new DiscoveryDTO();
                }
                // Builds the DTO from the AppService domain and firm context plus each field of
                // its expose descriptor; getExpose() is dereferenced with no null check, so an
                // AppService without one throws NullPointerException here.
                discovery = new DiscoveryDTO();
                discovery.setDomain(appservice.getDomain());
                discovery.setFirmContext(appservice.getFirmContext());
                discovery.setInherit(appservice.getExpose().isInherit());
                discovery.setMethod(appservice.getExpose().getMethod());
                discovery.setDataType(appservice.getExpose().getDataType());
                discovery.setPermission(appservice.getExpose().getPermission());
                discovery.setRole(appservice.getExpose().getRole());
                discovery.setService(appservice.getExpose().getService());
                discovery.setServiceType(appservice.getExpose().getServiceType());
            }
            // update discovery
            DiscoveryManager.INSTANCE.setItem(app, service, method, discovery);
        }
        // return discovery information
        return discovery;
    }

    @Override
    public SearchDTO<AppRedirect> discovery(SiteDataModel site, String category, String query) {

        // site is ignored; category and query go straight to exposeByCategory, and its result is
        // returned without a null check.
        return beanContext(AppRedirectBO.class).exposeByCategory(category, query);
    }

    @Override
    public List<String> queryBalancer(SiteDataModel site, String application) {
        // search cluster web application

        List<String> members = beanContext(AppRedirectBO.class).broadcast(application,
                WebContext.INSTANCE.cache().getCloudDomain());

        // Members broadcasting the application are searched within the web context's cloud domain;
        // a null answer becomes an empty list.
        return members == null ? new ArrayList<String>() : members;
    }

    @Override
    public FirmInformation profileCluster(Map<String, String> header, SiteDataModel siteData) {
        // Syncs a firm with the cluster that reports it. A running cluster triggers Mercury
        // registration, a contact copy, a default coordinate and secret, a firm save and an IoT
        // client upsert. Every listed member is recorded as an OAuthService whatever its state. An
        // unknown organization returns an empty FirmInformation and writes nothing.
        FirmInformation oFirm = beanContext(FirmInformationBO.class).loadByOrganId(siteData.getOrganiId());

        if (oFirm != null) {
            // at least one cluster member is running
            boolean running = false;
            // running becomes true if any member reports the status running; for example members
            // [stopped, running] give true, while an empty or null list gives false.
            if (!CollectionUtils.isEmpty(siteData.getClusterMembers())) {
                for (ClusterMember member : siteData.getClusterMembers()) {
                    if ("running".equals(member.getStatus())) {
                        running = true;
                    }
                }
            }

            // oClient stays null when no member runs, which also skips the host-address merge and
            // the client save further down.
            IoTClient oClient = null;
            // Firm updates and IoT client work happen only while some member runs; otherwise only
            // OAuthService entries are written, each stamped with the current time as its expiry.
            if (running) {
                // register mercury account if it is not available
                if ("MERCURY-IS-NOT-REGISTERED".equals(oFirm.getMercuryAPIKey())
                        || !StringUtils.hasLength(oFirm.getMercuryAPIKey())) {
                    // A registration failure is logged and swallowed, so the firm is still saved
                    // below in whatever state it holds.
                    try {
                        beanContext(MercuryRegisterBO.class).register(oFirm);
                    } catch (Throwable e) {
                        logger.warn("Mercury register fail.", e);
                    }
                }

                // Contact data is copied only when the site supplies a contactor that has a
                // username.
                if (siteData.getContactor() != null && StringUtils.hasLength(siteData.getContactor().getUsername())) {
                    oFirm.copy(siteData.getContactor());
                }

                // A missing coordinate defaults to [0.0, 0.0] before the save.
                if (oFirm.getCoordinate() == null) {
                    oFirm.setCoordinate(new double[] { 0.0, 0.0 });
                }

                // A secret is generated only when absent. It becomes the IoT client secret below,
                // so this step must come before the client is built or refreshed.
                if (!StringUtils.hasLength(oFirm.getSecret())) {
                    oFirm.setSecret(StringUUID.uniqueToken());
                }

                // Saves the firm under its uuid before the IoT client is loaded, so the client
                // picks up the same secret and prefix that were stored.
                beanContext(FirmInformationBO.class).update(oFirm.getUuid(), oFirm);

                // IoT client of this organization
                oClient = beanContext(IoTClientBO.class).loadByKey(oFirm.getOrganId(), oFirm.getOrganId());
                // A new client uses the organization id as client id, organization and API key,
                // takes the firm secret and URI prefix, and starts ENABLED, unencrypted, with
                // quota 0. An existing client only gets its ids, prefix and secret refreshed, so
                // its status, quota and API key stay as stored.
                if (oClient == null) {
                    oClient = new IoTClient();
                    oClient.setClientId(oFirm.getOrganId());
                    oClient.setOrganId(oFirm.getOrganId());
                    oClient.setFirmPrefix(oFirm.getUriPrefix());
                    oClient.setApikey(oFirm.getOrganId());
                    oClient.setSecret(oFirm.getSecret());
                    oClient.setEncrypt(false);
                    oClient.setStatus("ENABLED");
                    oClient.setQuota(0);
                } else {
                    oClient.setClientId(oFirm.getOrganId());
                    oClient.setOrganId(oFirm.getOrganId());
                    oClient.setFirmPrefix(oFirm.getUriPrefix());
                    oClient.setSecret(oFirm.getSecret());
                }
            }

            // Runs whether or not the cluster is running, so stopped clusters still register their
            // members.
            if (!CollectionUtils.isEmpty(siteData.getClusterMembers())) {
                for (ClusterMember member : siteData.getClusterMembers()) {
                    OAuthService oService = new OAuthService();
                    oService.setHostAddress(member.getAddress());
                    // Expiry is 0 when the cluster runs; otherwise it is the current epoch
                    // milliseconds, so a stopped cluster reported at time t records every member
                    // as expired at t.
                    oService.setExpired(running ? 0L : System.currentTimeMillis());
                    // The URL pattern is the web context of this application, the same for every
                    // member.
                    oService.setUrlPattern(WebContext.INSTANCE.cache().getWebContext());
                    oService.setSocket(member.isSocket());
                    oService.setLogerror("CLOUD-MNGM");
                    beanContext(OAuthServiceBO.class).add(oService);

                    // An address is added only if it is not already listed, so repeated reports
                    // don't duplicate it; getHostAddress() must return a non-null mutable list.
                    if (oClient != null && !oClient.getHostAddress().contains(member.getAddress())) {
                        oClient.getHostAddress().add(member.getAddress());
                    }
                }
            }

            if (oClient != null) {
                // A uuid means the client came from storage and is updated; a freshly built client
                // has none and is added.
                if (StringUtils.hasLength(oClient.getUuid())) {
                    beanContext(IoTClientBO.class).update(oClient.getUuid(), oClient);
                } else {
                    beanContext(IoTClientBO.class).add(oClient);
                }
            }
        }

        // Missing firms become an empty FirmInformation, so callers never receive null from this
        // method.
        return oFirm == null ? new FirmInformation() : oFirm;
    }

    @Override
    public RestrictPairValue restriction(Map<String, String> header, PolicyContext context) {
        // Only the firm-level value of the policy is filled and the header map is unused; when the
        // organization has no such policy the result carries just the policy name.
        RestrictPairValue oRestrict = new RestrictPairValue();
        oRestrict.setPolicy(context.getPolicy());

        RestrictValue firmValue = beanContext(FirmInformationBO.class).policy(context.getOrganId(),
                context.getPolicy());
        if (firmValue != null) {
            oRestrict.setFirmValue(firmValue.getValue());
        }

        return oRestrict;
    }

    @Override
    public MercuryConfigure mercuryConfig(SiteDataModel siteData) {
        // An empty config is returned unless the firm exists and its Mercury key is not the
        // MERCURY-IS-NOT-REGISTERED sentinel; a firm whose key is null or empty still passes this
        // test.
        MercuryConfigure oConfig = new MercuryConfigure();

        FirmInformation oFirm = beanContext(FirmInformationBO.class).loadByOrganId(siteData.getOrganiId());
        if (oFirm != null && !"MERCURY-IS-NOT-REGISTERED".equals(oFirm.getMercuryAPIKey())) {
            // Each getter call goes through the cached CloudMercuryBO. A failure is logged and
            // keeps the fields set so far, so the config returned can be partly filled.
            try {
                oConfig.setApplication(beanContext(CloudMercuryBO.class).getApplication());
                oConfig.setEndpoint(beanContext(CloudMercuryBO.class).getEndpoint());
                oConfig.setErrorRetry(beanContext(CloudMercuryBO.class).getErrorRetry());
                oConfig.setMaxConnect(beanContext(CloudMercuryBO.class).getMaxConnect());
                oConfig.setProtocol(beanContext(CloudMercuryBO.class).getProtocol());
                oConfig.setMercuryAPIKey(oFirm.getMercuryAPIKey());
                oConfig.setMercurySecret(oFirm.getMercurySecret());
            } catch (Throwable e) {
                logger.warn("mercuryConfig fail.", e);
            }
        }

        return oConfig;
    }

    @Override
    public Installation register(String username, RegisterDTO register) {
        // Registration is handed to InstallationBO with the username; its Installation is returned
        // unchanged.
        return beanContext(InstallationBO.class).register(username, register);
    }

    @Override
    public Installation unregister(String username, RegisterDTO register) {
        // Unregistration goes to TokenExpiredBO rather than InstallationBO, with the same username
        // and register data.
        return beanContext(TokenExpiredBO.class).unregister(username, register);
    }

    @Override
    public SearchDTO<AckMessageImpl> message(FirmMemberDTO member, String filter, String type, int offset,
            int limit) {
        // Offline messages for the member, filtered by filter and type and paged by offset and
        // limit.
        return beanContext(MessageOfflineBO.class).messages(member, filter, type, offset, limit);
    }

    @Override
    public String messageRemove(String uuid, FirmMemberDTO member) {
        // The SUCCESS status is returned whether or not a message matched; a failure shows up only
        // as an exception from removeByID.
        beanContext(MessageOfflineBO.class).removeByID(uuid, member);
        return "SUCCESS";
    }

    @Override
    public AckMessageImpl messageLoad(String uuid, FirmMemberDTO member) {
        // Loads one offline message by uuid for the member; the result is returned without a null
        // check.
        return beanContext(MessageOfflineBO.class).loadByID(uuid, member);
    }

    @Override
    public AckMessageImpl messageLoad(FirmMemberDTO member, String filter, String type) {
        // Loads one message matching filter and type for the member, as returned by loadByType.
        return beanContext(MessageOfflineBO.class).loadByType(member, filter, type);
    }

    @Override
    public long unreadNotify(FirmMemberDTO member) {
        // Count of unread notifications for the member, straight from MessageOfflineBO.
        return beanContext(MessageOfflineBO.class).unreadNotify(member);
    }

    @Override
    public String createRoom(String usercode, ConferenceGroup group) {
        // The caller's usercode is written into the group before creation, replacing any value the
        // group already had.
        group.setUsercode(usercode);
        return beanContext(ConferenceGroupBO.class).createRoom(group);
    }

    @Override
    public String removeRoom(String usercode, String roomCode) {
        // Removal is scoped by usercode, and the bean's status string is returned unchanged.
        return beanContext(ConferenceGroupBO.class).removeByCode(usercode, roomCode);
    }

    @Override
    public ConferenceGroup loadRoom(String usercode, String roomCode) {
        // A missing room gives an empty ConferenceGroup instead of null.
        ConferenceGroup oGroup = beanContext(ConferenceGroupBO.class).loadByCode(usercode, roomCode);

        if (oGroup == null) {
            oGroup = new ConferenceGroup();
        }

        return oGroup;
    }

    @Override
    public ClientPairKey userApiKey(SiteDataModel siteData, String apiKey, String apiSecret) {
        // Lookup order is a stored client pair key for the key and secret, then a firm loaded by
        // loadByOrganId with the same pair. The firm case builds a key with the firm username as
        // client ID, the session __restful_organid and the organization id as uuid.
        ClientPairKey oKey = beanContext(ClientPairKeyBO.class).loadByKey(apiKey, apiSecret);

        if (oKey == null) {
            // use organization as restful client
            FirmInformation oFirm = beanContext(FirmInformationBO.class).loadByOrganId(apiKey, apiSecret);
            // The firm fallback applies only when the firm has a username; otherwise the result is
            // an empty ClientPairKey.
            if (oFirm != null && StringUtils.hasLength(oFirm.getUsername())) {
                oKey = new ClientPairKey();
                oKey.setClientID(oFirm.getUsername());
                oKey.setSessionID("__restful_organid");
                oKey.setUuid(oFirm.getOrganId());
            }
        }

        return oKey == null ? new ClientPairKey() : oKey;
    }

    @Override
    public ClientPairKey userApiKey(SiteDataModel siteData, String clientID, String appKey, String appSecret) {
        // The application must exist for the app key and secret; the client's key is then looked
        // up under that application's uuid, and any miss yields an empty ClientPairKey.
        ClientApplication oApp = beanContext(ClientApplicationBO.class).existedApplication(appKey, appSecret);

        if (oApp == null) {
            return new ClientPairKey();
        }

        ClientPairKey oKey = beanContext(ClientApplicationBO.class).getClientBO().loadByClientID(oApp.getUuid(),
                clientID);

        return oKey == null ? new ClientPairKey() : oKey;
    }

    @Override
    public ClientPairKey userKeyRegister(SiteDataModel siteData, String clientID) {
        // Registers a pair key for the client through ClientApplicationBO, passing the site along.
        return beanContext(ClientApplicationBO.class).clientPairKeyRegister(siteData, clientID);
    }

    @Override
    public ClientPairKey userKeyReset(SiteDataModel siteData, String clientID, String appID) {
        // A given appID names the application whose key is reset; without one it is the site's.
        if (StringUtils.hasLength(appID)) {
            // A non-empty appID selects the key reset by application id in ClientPairKeyBO;
            // otherwise the site decides which application's key is reset.
            return beanContext(ClientPairKeyBO.class).resetAppID(appID, clientID);
        }

        return beanContext(ClientApplicationBO.class).resetAppID(siteData, clientID);
    }

    @Override
    public SearchDTO<ClientPairKey> userKeyQuery(SiteDataModel siteData, String clientID) {
        // All pair keys of the client; null becomes an empty SearchDTO.
        SearchDTO<ClientPairKey> oKeys = beanContext(ClientPairKeyBO.class).queryByClientID(clientID);

        return oKeys == null ? new SearchDTO<ClientPairKey>() : oKeys;
    }

    @Override
    public RestrictValue restriction(String organId, String departName, String policy) {
        // department policy when department is given
        if (StringUtils.hasLength(departName)) {
            // A department name selects the department-level policy; without one the firm-level
            // policy is used.
            return beanContext(DepartmentLevelBO.class).policy(organId, departName, policy);
        }

        return beanContext(FirmInformationBO.class).policy(organId, policy);
    }

    @Override
    public void notifyRule(SiteDataModel siteData, String organId, String appname, List<String> references) {
        // Nothing happens without references. With an organization, rules are added only if that
        // organization uses the application; without one, every organization using the application
        // gets each reference.
        if (CollectionUtils.isEmpty(references)) {
            return;
        }

        List<String> organizations = null;
        if (StringUtils.hasLength(organId)) {
            if (beanContext(AppRedirectBO.class).existsByAppName(appname, organId)) {
                organizations = new ArrayList<String>();
                organizations.add(organId);
            }
        } else {
            // all organizations using this application
            organizations = beanContext(AppRedirectBO.class).orgIdsByAppName(appname);
        }

        // No matching organization means no rules; for example an organization not using the app
        // leaves organizations null.
        if (CollectionUtils.isEmpty(organizations)) {
            return;
        }

        // Adds one rule per reference and organization pair, so 2 references and 3 organizations
        // add 6 rules.
        NotifyDefRuleBO ruleBO = beanContext(NotifyDefRuleBO.class);
        for (String reference : references) {
            for (String organization : organizations) {
                ruleBO.add(appname, organization, reference);
            }
        }
    }

    @Override
    public String cloudOpenUrl(String domain) {
        // OpenID URL for the domain from the cloud service configuration.
        return beanContext(CloudServiceConfigBO.class).cloudOpenIDUrl(domain);
    }

    @Override
    public List<String> fileserverPrefix() {
        // Returns a new empty list on every call.
        return new ArrayList<String>();
    }

    @Override
    public boolean verification(String prefix) {
        // True when some firm already uses the prefix, as reported by existsPrefix.
        return beanContext(FirmInformationBO.class).existsPrefix(prefix);
    }

    @Override
    public List<String> prefixUsedByUser(String username) {
        // Prefixes of every organization the user belongs to; a user with no organizations, or a
        // null prefix result, yields an empty list.
        List<String> organizations = beanContext(FirmAccountBO.class).organization(username);

        if (CollectionUtils.isEmpty(organizations)) {
            return new ArrayList<String>();
        }

        List<String> prefixes = beanContext(FirmInformationBO.class).firmPrefix(organizations);

        return prefixes == null ? new ArrayList<String>() : prefixes;
    }

    @Override
    public CallbackPersist callback(String synchKey) {
        // Callback record stored under the synchronization key, returned without a null check.
        return beanContext(DiscoveryPersistBO.class).loadByKey(synchKey);
    }

    @Override
    public List<String> userResetPassPrefix(String user) {
        // Distinct firm prefixes from reset-protection records whose secured field equals the
        // user.
        return beanContext(ResetPassProtectBO.class).distinct("firmPrefix", new QueryImpl().field("secured").equal(user));
    }

    @Override
    public void userResetPass(SiteDataModel siteData, String user, List<String> prefixes) {
        // Records the user's accepted prefixes through userAccepted1.
        beanContext(ResetPassProtectBO.class).userAccepted1(user, prefixes);
    }

    @Override
    public List<AppRedirect> appByUsername(SiteDataModel siteData, String cloudDomain, String organId,
            List<AppRedirect> apps) {
        // Only domain and organization are used; an empty master is passed to the same application
        // lookup as the list overload of converge.
        return beanContext(AppRedirectBO.class).application(cloudDomain, organId, "");
    }

    @Override
    public List<AppRedirect> appByOrganId(SiteDataModel siteData, String organId, List<AppRedirect> apps) {
        // Filters or builds the apps for the organization through appByOrganId, with site unused.
        return beanContext(AppRedirectBO.class).appByOrganId(apps, organId);
    }

    @Override
    public List<String> expiredAppByOrganId(SiteDataModel siteData, String organId) {
        // For each application schedule whose expiry is set (above 0) and at or before now, adds
        // the service ID and then the app name. The name comes from the schedule if present, else
        // from the CloudApplication loaded by service ID; for example one expired schedule without
        // an appname yields [serviceID, appName].
        FirmService oService = beanContext(FirmServiceBO.class).loadByOrgId(organId);

        if (oService != null && !CollectionUtils.isEmpty(oService.getServiceOptions())) {
            List<String> expired = new ArrayList<String>();

            for (PaymentSchedule schedule : oService.getServiceOptions()) {
                // expired application service
                if (schedule.getExpired() > 0L && schedule.getExpired() <= System.currentTimeMillis()
                        && ServiceType.APPLICATION.name().equals(schedule.getType())) {
                    expired.add(schedule.getServiceID());

                    if (StringUtils.hasLength(schedule.getAppname())) {
                        expired.add(schedule.getAppname());
                        // continue skips the application lookup once the schedule names the app
                        // itself.
                        continue;
                    }

                    // The loaded object is cast to CloudApplication; a missing application adds
                    // only the service ID.
                    CloudApplication oApp = (CloudApplication) beanContext(FirmServiceBO.class).getApplicationBO()
                            .load(schedule.getServiceID());
                    if (oApp != null) {
                        expired.add(oApp.getName());
                    }
                }
            }

            return expired;
        }

        // No firm service or no schedules gives an empty list.
        return new ArrayList<String>();
    }

    @Override
    public FirmInformation profileRegister(Map<String, String> header, String application, SiteDataModel siteData) {
        // Same Mercury registration and save as the running branch of profileCluster, with no
        // cluster or IoT work; header and application are unused.
        FirmInformation oFirm = beanContext(FirmInformationBO.class).loadByOrganId(siteData.getOrganiId());

        logger.debug("profileRegister {} found : {}", siteData.getOrganiId(), oFirm);

        if (oFirm == null) {
            logger.warn("Firm {} is not found", siteData.getOrganiId());
            return new FirmInformation();
        }

        // register mercury account if it is not available
        if ("MERCURY-IS-NOT-REGISTERED".equals(oFirm.getMercuryAPIKey())
                || !StringUtils.hasLength(oFirm.getMercuryAPIKey())) {
            try {
                beanContext(MercuryRegisterBO.class).register(oFirm);
            } catch (Throwable e) {
                logger.warn("Mercury register fail", e);
            }
        }

        // The firm is saved even when registration failed, persisting the object as it stands.
        beanContext(FirmInformationBO.class).update(oFirm.getUuid(), oFirm);

        return oFirm;
    }

    @Override
    public PairValueModel loadconfig(String reference, PairValueModel pair) {

        // Finds a config bean by reference name. When found, the pair's reference, name and
        // current value are passed to getProperty and the value is replaced by the result. Without
        // a bean the pair is returned unchanged.
        AbstractBaseConfigBO bean = WebContext.INSTANCE.cache().getBean(reference,
                AbstractBaseConfigBO.class);
        if (bean != null) {
            // load configuration
            pair.setValue(bean.getProperty(pair.getReference(), pair.getName(), pair.getValue()));
        }

        return pair;
    }

    @Override
    public SearchDTO<PairValueModel> oauthClients() {
        // OAuth client pairs from the CLOUD-OAUTH-SERVICE group of the global dictionary; null
        // becomes an empty SearchDTO.
        SearchDTO<PairValueModel> oAuthPairs = globalBO.query("CLOUD-OAUTH-SERVICE");

        return oAuthPairs != null ? oAuthPairs : new SearchDTO<PairValueModel>();
    }

    @Override
    public FirmInformation userFirm(SiteDataModel sitedata, String username, String organId, String prefix) {
        // information to be returned
        QueryImpl oQuery = new QueryImpl();
        // organizations filter
        if (StringUtils.hasLength(username)) {
            // if prefix is available when hostname is not. Organization name of mobile app.
            if (StringUtils.hasLength(prefix) && !StringUtils.hasLength(organId)) {
                // find information by prefix
                FirmInformation oFirmInf
                        = beanContext(FirmInformationBO.class).loadByPrefix(prefix, username);
                // With a username and a prefix but no organization, a prefix-and-user lookup wins;
                // on a miss the code falls through and still queries by prefix alone.
                if (oFirmInf != null)
                    return oFirmInf;
            } else {
                // find organzation of this user
                List<String> organizations = beanContext(FirmAccountBO.class).organization(username, organId);

                // The user's organizations, narrowed by organId when one is given; none means an
                // empty result.
                if (CollectionUtils.isEmpty(organizations)) {
                    logger.debug("Organization {} of {} is empty!", organId, username);
                    return new FirmInformation();
                }

                // filter if more organization is find
                if (organizations.size() == 1)
                    oQuery.field("organId").equal(organizations.get(0));
                else
                    oQuery.field("organId").in(organizations);
            }
        } else if (StringUtils.hasLength(organId)) {
            // organization name is defined
            oQuery.field("organId").equal(organId);
        }

        // The prefix filter is added on every path reaching here and combined with any
        // organization filter already set.
        if (StringUtils.hasLength(prefix))
            oQuery.field("uriPrefix").equal(prefix);

        // Same field projection as firmAvailable: these seven names passed with false to
        // retrievedFields.
        oQuery.retrievedFields(false, "mercuryAPIKey", "mercurySecret", "profiles", "policies", "secret",
                "smsAccountID", "smsProviderID");
        // search firm
        SearchDTO<FirmInformation> firmSearch = beanContext(FirmInformationBO.class).query(oQuery);

        logger.debug("userFirm query {} with rusule : {}", oQuery, firmSearch);

        // Only a unique match is returned; zero or several matches give an empty FirmInformation,
        // so a user in two organizations with no prefix or organization gets an empty result.
        if (firmSearch != null && firmSearch.getTotal() > 0) {
            if (firmSearch.getTotal() == 1)
                return firmSearch.getItems().get(0);

            // log
            logger.debug("There are too many {} organizations found!", firmSearch.getTotal());
        }
        return new FirmInformation();
    }

    @Override
    public SearchDTO<FirmInformation> firmAvailable(String username) {
        // query
        Query oQuery = new QueryImpl();
        // Projection set before the organization filter; a user with no organizations returns an
        // empty search without querying firms.
        oQuery.retrievedFields(false, "mercuryAPIKey", "mercurySecret", "profiles", "policies", "secret",
                "smsAccountID", "smsProviderID");
        // find organization account
        List<String> organizations = beanContext(FirmAccountBO.class).organization(username);

        if (CollectionUtils.isEmpty(organizations))
            return new SearchDTO<FirmInformation>();

        // Matches every firm whose organization id is in the user's list.
        oQuery.field("organId").in(organizations);
        // search for avariable firms which is registered by this account
        SearchDTO<FirmInformation> oFirms = beanContext(FirmInformationBO.class).query((QueryImpl) oQuery);
        return oFirms == null ? new SearchDTO<FirmInformation>() : oFirms;
    }

    @Override
    public String accountDomain(SiteDataModel siteData, String organId) {
        // return account domain
        return beanContext(FirmInformationBO.class).accountDomain(organId);
    }

    @Override
    public FirmInformation organization(SiteDataModel siteData, String organId) {

        // Unknown organizations give an empty FirmInformation; known ones pass through
        // firmHideInfo before return.
        FirmInformation oFirm = beanContext(FirmInformationBO.class).loadByOrganId(organId);
        if (oFirm == null)
            oFirm = new FirmInformation();
        else {

            // The flag is true only when siteData is given and its secret key equals the firm
            // secret; a null siteData or firm secret gives false.
            FirmServiceUtil.firmHideInfo(
                    oFirm, siteData != null && oFirm.getSecret() != null
                            && oFirm.getSecret().equals(siteData.getSecretkey()));
        }
        return oFirm;
    }

    @Override
    public SignatureDTO firmSignature(SiteDataModel siteData, String organId, String signature) {

        SignatureDTO signDTO = new SignatureDTO();

        // FirmSignatureBO is fetched from the web context cache directly, not through beanCache.
        FirmSignature firmSign = WebContext.INSTANCE.cache().getBean(FirmSignatureBO.class)
                .loadByName(organId, signature);

        // Without a stored signature the DTO keeps empty fields.
        if (firmSign != null) {
            signDTO.setSignPictureID(firmSign.getSignPictureUid());
            signDTO.setSignVerify(firmSign.getSignVerify());
        }

        return signDTO;
    }

    @Override
    public FirmInformation orgByPrefix(SiteDataModel siteData, String prefix, String username) {
        FirmInformation oFirm = null;

        // With a username the prefix must belong to one of that user's organizations, and a user
        // with none gets an empty firm; without a username any firm with the prefix is loaded.
        if (StringUtils.hasLength(username)) {
            // check firm usage by its username
            List<String> firmAvailables = beanContext(FirmAccountBO.class).organization(username);

            if (!CollectionUtils.isEmpty(firmAvailables)) {
                // firm is available with username
                oFirm = beanContext(FirmInformationBO.class).loadByPrefix(prefix, firmAvailables);
            }
        } else {

            // load information
            oFirm = beanContext(FirmInformationBO.class).loadByPrefix(prefix);
        }

        if (oFirm == null) {
            oFirm = new FirmInformation();
        } else {
            // The single-argument firmHideInfo is used here, with no secret comparison, unlike
            // organization.
            FirmServiceUtil.firmHideInfo(oFirm);
        }

        return oFirm;
    }

    @Override
    public FirmInformation organization(SiteDataModel siteData, String organId, String username) {
        // The firm is loaded only when the username has an account in that organization; otherwise
        // an empty FirmInformation is returned.
        FirmInformation oFirm = null;

        // check firm usage by its username
        if (beanContext(FirmAccountBO.class).exists(organId, username)) {

            // load information
            oFirm = beanContext(FirmInformationBO.class).loadByOrganId(organId);
        }

        if (oFirm == null) {
            oFirm = new FirmInformation();
        } else {
            // Same secret comparison as the two-argument organization method before firmHideInfo.
            FirmServiceUtil.firmHideInfo(
                    oFirm, siteData != null && oFirm.getSecret() != null
                            && oFirm.getSecret().equals(siteData.getSecretkey()));
        }

        return oFirm;
    }

    @Override
    public FirmInformation orgByContact(SiteDataModel siteData, String prefix, String username) {
        // Loaded by prefix and username, then passed through the single-argument firmHideInfo.
        FirmInformation oFirm = null;

        // load information
        oFirm = beanContext(FirmInformationBO.class).loadByPrefix(prefix, username);

        if (oFirm == null) {
            oFirm = new FirmInformation();
        } else {
            FirmServiceUtil.firmHideInfo(oFirm);
        }

        return oFirm;
    }

    @Override
    public SearchDTO<FirmInformation> search(JSONObject query, int skip, int ltop) {
        SearchDTO<FirmInformation> oSrh;

        // keyword defaults to empty and emailEnabled to 0 when the query lacks them.
        String keyword = "";
        if (query.has("keyword")) {
            keyword = query.getString("keyword");
        }

        int emailEnabled = 0;
        if (query.has("emailEnabled")) {
            emailEnabled = query.getInt("emailEnabled");
        }

        String parentID = null;

        // A groupType such as "A,B" is split on commas for the typed query, and parentID is then
        // ignored; otherwise the parent query runs, with a null parentID when absent.
        if (query.has("groupType")) {
            // search by firm type
            oSrh = beanContext(FirmInformationBO.class).query(keyword, emailEnabled,
                    CollectionUtils.asList(query.getString("groupType").split(",")), skip, ltop);
        } else {
            if (query.has("parentID")) {
                parentID = query.getString("parentID");
            }

            oSrh = beanContext(FirmInformationBO.class).queryByParent(parentID, keyword, emailEnabled, skip,
                    ltop);
        }

        if (oSrh == null) {
            oSrh = new SearchDTO<FirmInformation>();
        }

        return oSrh;
    }

    @Override
    public SearchDTO<DepartmentLevel> departList(Map<String, String> header, String organId, String parentName) {

        // Departments of the organization under parentName; null becomes an empty SearchDTO.
        SearchDTO<DepartmentLevel> oDepLevel
                = beanContext(DepartmentLevelBO.class).query(organId, parentName);

        if (oDepLevel == null) {
            oDepLevel = new SearchDTO<DepartmentLevel>();
        }

        return oDepLevel;
    }

    @Override
    public boolean prefixMember(SiteDataModel siteData, String prefix, String username) {

        // Without organizations the user cannot be a member of any prefix, so false is returned
        // before the prefix check.
        List<String> organizations = beanContext(FirmAccountBO.class).organization(username);
        if (CollectionUtils.isEmpty(organizations)) {
            return false;
        }

        return beanContext(FirmInformationBO.class).firmPrefix(organizations, prefix);
    }

    @Override
    public boolean firmMember(Map<String, String> header, String organId, String username) {
        // Membership is a plain account-existence check for the organization and username; header
        // is unused.
        return beanContext(FirmAccountBO.class).exists(organId, username);
    }

    @Override
    public SearchDTO<FirmAccount> firmAccount(Map<String, String> header, String organId, int top, int skip,
            String keyword) {

        // Accounts of the organization matched by keyword, paged by top and skip; null becomes an
        // empty SearchDTO.
        SearchDTO<FirmAccount> oAccount = beanContext(FirmAccountBO.class)
                .queryByOrganId(organId, keyword, top, skip);

        if (oAccount == null) {
            oAccount = new SearchDTO<FirmAccount>();
        }

        return oAccount;
    }

    @Override
    public SearchDTO<FirmAccount> emailAlias(Map<String, String> header, String organId, int top, int skip,
            String keyword) {

        // Mail aliases of the organization's accounts, paged like firmAccount.
        SearchDTO<FirmAccount> oAccount = beanContext(FirmAccountBO.class)
                .mailAlias(organId, keyword, top, skip);

        if (oAccount == null) {
            oAccount = new SearchDTO<FirmAccount>();
        }

        return oAccount;
    }

    @Override
    public Map<String, String> listAll(String organId) {
        // Passes an empty username; listByMember calls the same method with a username instead.
        Map<String, String> department = beanContext(DepartmentLevelBO.class).listAll(organId, "");

        if (department == null)
            department = new HashMap<String, String>();

        return department;
    }

    @Override
    public Map<String, String> listByMember(String organId, String username) {
        Map<String, String> department = beanContext(DepartmentLevelBO.class).listAll(organId, username);

        if (department == null)
            department = new HashMap<String, String>();

        return department;
    }

    @Override
    public SearchDTO<DepartmentLevel> alias(Map<String, String> header, String organId) {

        // Aliases of the organization's departments; null becomes an empty SearchDTO.
        SearchDTO<DepartmentLevel> aliases
                = beanContext(DepartmentLevelBO.class).alias(organId);

        return aliases == null ? new SearchDTO<DepartmentLevel>() : aliases;
    }

    @Override
    public DepartmentLevel departLoad(Map<String, String> header, String organId, String departName) {
        // A missing department gives an empty DepartmentLevel instead of null.
        DepartmentLevel depLevel = beanContext(DepartmentLevelBO.class).loadByName(organId, departName);

        if (depLevel == null) {
            depLevel = new DepartmentLevel();
        }

        return depLevel;
    }

    @Override
    public SearchDTO<FirmAccount> departMembers(Map<String, String> header, String organId, List<String> info) {
        SearchDTO<FirmAccount> oMembers = null;

        // Without department codes every account of the organization is returned.
        if (CollectionUtils.isEmpty(info)) {
            oMembers = beanContext(FirmAccountBO.class).queryByOrganId(organId);
        } else {
            QueryImpl oQuery = new QueryImpl().field("organiId").equal(organId);

            List<Object> ids = new ArrayList<Object>();
            List<String> aliass = new ArrayList<String>();

            // format id or alias
            for (String code : info) {
                // Codes that pass the object-id check are converted to ids; the rest are treated
                // as names, so ["sales"] gives no ids and one alias.
                if (CommonUtil.isObjectId(code))
                    ids.add(BaseDBStore.getId(code));
                else
                    aliass.add(code);
            }

            // Mixed input matches departments by id or by name, ids alone match by _id, and
            // otherwise by name; the name condition uses the whole info list.
            if (ids.size() > 0 && aliass.size() > 0) {
                oQuery.and(oQuery.or((Criteria) oQuery.criteria("_id").in(ids),
                        (Criteria) oQuery.criteria("name").in(info)));
            } else if (ids.size() > 0) {
                oQuery.field("_id").in(ids);
            } else {
                oQuery.field("name").in(info);
            }

            // Distinct usernames from the members field of the matched departments.
            List<String> memberOfDepartments
                    = beanContext(DepartmentLevelBO.class).distinct("members", oQuery);

            // No members in the matched departments means an empty result without the account
            // query.
            if (CollectionUtils.isEmpty(memberOfDepartments)) {
                return new SearchDTO<FirmAccount>();
            }

            // search members
            oMembers = beanContext(FirmAccountBO.class).departMembers(organId, memberOfDepartments);
        }
        return oMembers == null ? new SearchDTO<FirmAccount>() : oMembers;
    }

    @Override
    public List<String> memberList(Map<String, String> header, List<String> info) {

        // Ids are resolved as department ids to their members; other codes are used as
        // organization ids whose account usernames are added. Both sets are copied into one output
        // list.
        List<String> oMembers = new ArrayList<String>();

        if (!CollectionUtils.isEmpty(info)) {

            List<Object> ids = new ArrayList<Object>();
            List<String> aliass = new ArrayList<String>();

            // format id or alias
            for (String code : info) {
                if (CommonUtil.isObjectId(code))
                    ids.add(BaseDBStore.getId(code));
                else
                    aliass.add(code);
            }

            if (ids.size() > 0) {
                // query to search
                QueryImpl oQuery = new QueryImpl().field("_id").in(ids);

                List<String> memberOfDepartments
                        = beanContext(DepartmentLevelBO.class).distinct("members", oQuery);

                // Department members are copied first, so they come before organization members in
                // the output.
                if (!CollectionUtils.isEmpty(memberOfDepartments)) {
                    // search collection is added to the output list
                    ListUtils.copy(memberOfDepartments, oMembers, true);
                }
            }

            if (aliass.size() > 0) {
                // organization is found here
                QueryImpl oQuery = new QueryImpl().field("organId").in(aliass);

                List<String> memberOfOrganizations
                        = beanContext(FirmAccountBO.class).distinct("username", oQuery);

                if (!CollectionUtils.isEmpty(memberOfOrganizations)) {

                    // search collection is added to the output list
                    ListUtils.copy(memberOfOrganizations, oMembers, true);
                }
            }
        }

        return oMembers;
    }

    @Override
    public boolean memberExist(Map<String, String> header, String username) {

        // True when the username has an account in any organization.
        return beanContext(FirmAccountBO.class).exists(username);
    }

    @Override
    public List<FriendDTO> friends(String username, String organId) {
        // find friend list
        return beanContext(MessageOfflineBO.class).friends(username, organId);
    }

    @Override
    public SearchDTO<FirmAccount> firmEmail(Map<String, String> header, String organId, int top, int skip,
            String username) {

        // Accounts of the organization searched by mail address for the username, paged by top and
        // skip.
        SearchDTO<FirmAccount> oAccount = beanContext(FirmAccountBO.class)
                .mailAddress(organId, username, top, skip);

        if (oAccount == null) {
            oAccount = new SearchDTO<FirmAccount>();
        }

        return oAccount;
    }

    /**
     * Sends an SMS through the organization's configured provider. Guards run in order:
     * organization and recipients, content (no uuid and no message body), the firm's SMS account,
     * then its provider config. Each failed guard returns a NotifyResult with an empty first value
     * and a reason.
     */
    @Override
    public NotifyResult notifySMS(Map<String, String> header, String organId, String uuid, AckMessageImpl message) {

        // organization is defined
        if (!StringUtils.hasLength(organId) || message == null || CollectionUtils.isEmpty(message.getAlias())) {
            logger.warn("notifySMS: Message have no receiver!");
            return new NotifyResult("", "Message have no receiver!");
        }

        // protect
        if (!StringUtils.hasLength(message.getUuid()) && CollectionUtils.isEmpty(message.getMessage())) {
            // A uuid alone is enough to pass; only a message with neither uuid nor body is
            // rejected.
            logger.warn("notifySMS: Message is empty!");
            return new NotifyResult("", "Message is empty!");
        }

        // organization information
        FirmInformation oFirm = beanContext(FirmInformationBO.class).loadByOrganId(organId);

        // A firm without an SMS account id cannot send, even if it exists.
        if (oFirm == null || !StringUtils.hasLength(oFirm.getSmsAccountID())) {
            // log error
            logger.warn("Firm {} is not found or SMS is not registered!", organId);
            return new NotifyResult("", "Firm " + organId + " is not found or SMS is not registered");
        }

        // provider configuration fill be loaded
        SMSProviderCfg providerCfg
                = beanContext(SMSProviderCfgBO.class).load(oFirm.getSmsAccountID());

        // The SMS account id must name a stored provider config.
        if (providerCfg == null) {
            logger.warn("There is not account of {} code", oFirm.getSmsAccountID());
            return new NotifyResult("", "There is not account of " + oFirm.getSmsAccountID() + " code.");
        }

        // Any provider exception becomes a NotifyResult carrying the exception message rather than
        // propagating.
        try {
            // message sender
            return beanContext(SMSServiceProvider.class).send(providerCfg, oFirm, uuid, message);
        } catch (Throwable e) {
            // fail
            logger.warn("SMS message sent fail.", e);
            return new NotifyResult("", e.getMessage());
        }
    }

    @Override
    public List<String> notifyRule(String appname, String reference, String uuid, AckMessageImpl message) {

        // Delegates with an empty organization, so SMS is sent per alias organization, each
        // through its own SMS account.
        return notifyRule("", appname, reference, uuid, message);
    }

    @Override
    public List<String> notifyRule(String organId, String appname, String reference, String uuid,
            AckMessageImpl message) {

        // protect
        List<String> users = new ArrayList<String>();

        // Aliases are organization ids here; with none the empty user list is returned.
        if (message == null || CollectionUtils.isEmpty(message.getAlias()))
        // send message to organization
        {
            logger.debug("notifyRule : there is no alias member (organizaytion)");
            return users;
        }

        logger.debug("notifyRule list from {} application.", appname);
        // phone by organization
        Map<String, List<String>> phones = new HashMap<String, List<String>>();

        // Both phone sources are resolved once before the loop over aliases.
        AccountBO accBO = beanContext(AccountBO.class);
        UserProfileBO proBO = beanContext(UserProfileBO.class);

        // parse all organization to find member attach letter
        for (String alias : message.getAlias()) {
            // use organization and rule to match
            SearchDTO<NotifyDefRole> oRules
                    = beanContext(NotifyDefRoleBO.class).query(appname, reference, alias);

            // Rules are matched by application, reference and the alias organization.
            logger.debug("Search notify role from {} found : {}", alias, oRules);

            if (oRules != null && oRules.getTotal() > 0) {
                // organization send message phone
                List<String> srcPhones = new ArrayList<String>();

                // parse rules of application
                for (NotifyDefRole rule : oRules.getItems()) {
                    if (!CollectionUtils.isEmpty(rule.getMembers())) {
                        // check for account notify type is SMS
                        for (MemberDTO dto : rule.getMembers()) {

                            logger.debug("Search for phone number of {} by {} role", dto.getUsername(),
                                    dto.getRole());

                            // receive SMS for accounts that have letter configured
                            if ("SMS".equalsIgnoreCase(dto.getRole())
                                    && !srcPhones.contains(dto.getUsername())) {
                                // Members whose role is SMS are collected once for phone lookup,
                                // and every member is added once to the returned users; for
                                // example a(SMS), b(EMAIL), a(SMS) give srcPhones=[a] and
                                // users=[a, b].
                                srcPhones.add(dto.getUsername());
                            }

                            if (!users.contains(dto.getUsername())) {
                                users.add(dto.getUsername());
                            }
                        }
                    }
                }

                if (srcPhones.size() > 0) {
                    List<String> rowPhones = new ArrayList<String>();

                    // add pair of organization to phone list
                    ListUtils.copy(accBO.phoneByUsers(srcPhones), rowPhones);
                    // Numbers from accounts and from user profiles are merged into one list for
                    // the organization; an organization with no numbers gets no entry.
                    ListUtils.copy(proBO.phoneByUsers(srcPhones), rowPhones, true);
                    if (rowPhones.size() > 0) {
                        // update list of phones by organization
                        phones.put(alias, rowPhones);
                    }
                }
            }
        }

        // With an organization, the phones of all aliases are merged without duplicates and sent
        // once through that organization's account. Without one, each alias organization sends its
        // own phones through its own account.
        if (phones.size() > 0) {
            // find firm by organId, this is global data
            if (StringUtils.hasLength(organId)) {
                // The organization's firm must have an SMS account id or nothing is sent.
                FirmInformation oFirm = beanContext(FirmInformationBO.class).loadByOrganId(organId);
                logger.debug("Send SMS by suing {} organization : {}", organId, oFirm);

                // message be sent
                if (oFirm != null && StringUtils.hasLength(oFirm.getSmsAccountID())) {
                    // clear
                    message.getAlias().clear();

                    // fill list to phones to the list
                    for (String key : phones.keySet()) {
                        // choose list from key
                        List<String> olist = phones.get(key);

                        // The caller's message is changed: its alias list now holds phone numbers
                        // instead of organization ids.
                        for (String phone : olist) {
                            if (!message.getAlias().contains(phone))
                                message.getAlias().add(phone);
                        }
                    }

                    // send notify
                    notifySMS(FirmServiceUtil.headerBuilder(oFirm, null), organId, uuid, message);
                }
            } else {
                // Iterates the phones map, not the message aliases, so clearing the aliases inside
                // the loop does not affect it.
                for (String key : phones.keySet()) {
                    // find information by key
                    FirmInformation oFirm = beanContext(FirmInformationBO.class).loadByOrganId(key);
                    logger.debug("Send SMS by using {} organization : {}", key, oFirm);

                    // message be sent here
                    if (oFirm != null && StringUtils.hasLength(oFirm.getSmsAccountID())) {

                        // clear
                        message.getAlias().clear();
                        // Each send carries only that organization's phones, replacing the
                        // previous organization's list.
                        message.getAlias().addAll(phones.get(key));

                        // send notify message
                        notifySMS(FirmServiceUtil.headerBuilder(oFirm, null), key, uuid, message);
                    }
                }
            }
        }
        // Returns the usernames matched by rules even when no SMS was sent; notifySMS results are
        // discarded.
        return users;
    }

    @Override
    public void templateInitiation(String provider, String organId, String language) {
        // message provider is found

        FirmInformation oFirm = beanContext(FirmInformationBO.class).loadByOrganId(organId);
        // A name recognized by NotifyProviderBO.provider is used with the organization as uuid.
        // Otherwise the firm's SMS provider config supplies name and account, and failing that an
        // empty provider name falls back to EmailMessageProvider under CLOUD-MNGM. A non-empty
        // unrecognized name with no SMS config leaves the uuid empty.
        NotifyProvider oProvider = new NotifyProvider();

        if (NotifyProviderBO.provider(provider)) {
            oProvider.setName(provider);
            oProvider.setUuid(organId);
        } else {
            // no SMS default provider is available
            if (oFirm != null && StringUtils.hasLength(oFirm.getSmsAccountID())) {

                // current provider of service
                SMSProviderCfg oProviderCfg
                        = beanContext(SMSProviderCfgBO.class).load(oFirm.getSmsAccountID());

                if (oProviderCfg != null) {
                    // update provider by sms service
                    oProvider.setName(oProviderCfg.getProviderID());
                    oProvider.setUuid(oProviderCfg.getAccount());
                } else {
                    // no provider is selected. We will use default email provider of platform
                    if (!StringUtils.hasLength(provider)) {
                        oProvider.setName("EmailMessageProvider");
                        oProvider.setUuid("CLOUD-MNGM");
                    }
                }
            } else {
                // no provider is selected. We will use default email provider of platform
                if (!StringUtils.hasLength(provider)) {
                    oProvider.setName("EmailMessageProvider");
                    oProvider.setUuid("CLOUD-MNGM");
                }
            }
        }

        // Templates are initialized only once a provider uuid was chosen.
        if (StringUtils.hasLength(oProvider.getUuid())) {
            beanContext(NotifyTemplateBO.class).templateInitiation(oProvider, oProvider.getUuid(), language);
        }
    }

    @Override
    public NotifyTemplate template(String provider, String reference, String language, String template) {
        NotifyTemplate oTemplate;
        // Returns an empty template unless the reference names an existing firm, so reference is
        // read as an organization id.
        FirmInformation oFirm = beanContext(FirmInformationBO.class).loadByOrganId(reference);

        logger.debug("Template of organization {} load : {}", reference, oFirm);

        // load firm information & template.
        // provider and code will be used to load template information
        if (oFirm == null) {
            return new NotifyTemplate();
        }

        // A recognized provider loads by provider and reference, falling back to the CLOUD-MNGM
        // template when the firm has none; CLOUD-MNGM itself is not searched twice.
        if (NotifyProviderBO.provider(provider)) {
            // use email notify provider
            oTemplate = beanContext(NotifyTemplateBO.class).loadByCode(provider, reference, language, template);

            logger.debug("Load {} provider template with {} language", provider, language);

            if (oTemplate == null) {
                // find default template of current firm
                if (!"CLOUD-MNGM".equals(reference)) {

                    oTemplate = beanContext(NotifyTemplateBO.class).loadByCode(provider, "CLOUD-MNGM", language,
                            template);

                    logger.debug("Load {} code of default template : {}", template, oTemplate);
                }
            }
        } else if (StringUtils.hasLength(oFirm.getSmsAccountID())) {
            // sms provider
            SMSProviderCfg oProviderCfg
                    = beanContext(SMSProviderCfgBO.class).load(oFirm.getSmsAccountID());

            // An SMS account without a stored config gives an empty template.
            if (oProviderCfg == null) {
                return new NotifyTemplate();
            }
            // search template by provider
            oTemplate = beanContext(NotifyTemplateBO.class).loadByCode(oProviderCfg.getProviderID(),
                    oProviderCfg.getAccount(), language, template);
        } else {
            // Neither a recognized provider nor an SMS account: empty template.
            return new NotifyTemplate();
        }
        // get template
        return oTemplate != null ? oTemplate : new NotifyTemplate();

    }

    @Override
    public PaymentTransaction payment(Map<String, String> header, String organId, JSONObject payload) {

        // Keys removed from the payload before setDetail are amount, actionService, method,
        // methodFirmCode, userIpAddress and actionCallback. orderServiceID, codeID, responseID,
        // responseText, description, transaction and currencyCode are only read.
        float fAmount = 0;
        // current transaction balance
        if (payload.has("amount")) {
            // A missing amount leaves 0; the value is parsed by XParamUtils.getFloat.
            fAmount = XParamUtils.getFloat(payload.remove("amount"));

            logger.debug("Amount found: {}", fAmount);
        }

        // Runs after amount is removed and before any other key is read, so any change it makes to
        // the payload reaches every later read and the stored detail.
        com.inet.xportal.module.web.util.CommonUtil.currencyBuilder(payload);

        // action service code
        String actionService = "";
        if (payload.has("actionService")) {
            // service defined here
            actionService = XParamUtils.getString(payload.remove("actionService"));
        }

        // get payment method id
        String paymentID = "";
        if (payload.has("method")) {
            paymentID = XParamUtils.getString(payload.remove("method"));
        }

        // get firm code of payment
        String paymentFirmCode = organId;
        // The payment firm code defaults to the paying organization unless methodFirmCode
        // overrides it, and it is stored only when a payment method is given.
        if (payload.has("methodFirmCode")) {
            paymentFirmCode = XParamUtils.getString(payload.remove("methodFirmCode"));
        }

        // update transaction
        PaymentTransaction oTransaction = new PaymentTransaction();

        if (payload.has("payeer")) {
            // payment for a single service
            oTransaction.setPayeer(com.inet.xportal.module.web.util.CommonUtil.payeerBuilder(payload, true));

            logger.debug("Payeer found {}", oTransaction.getPayeer());

            // The payer id is taken from the first of payeerID, username or usercode present, and
            // only that key is removed; for example {username: u, usercode: c} gives payer id u
            // and keeps usercode.
            if (oTransaction.getPayeer().has("payeerID")) {
                oTransaction.setPayeerID(XParamUtils.getString(oTransaction.getPayeer().remove("payeerID")));
            } else if (oTransaction.getPayeer().has("username")) {
                oTransaction.setPayeerID(XParamUtils.getString(oTransaction.getPayeer().remove("username")));
            } else if (oTransaction.getPayeer().has("usercode")) {
                oTransaction.setPayeerID(XParamUtils.getString(oTransaction.getPayeer().remove("usercode")));
            }
        }

        // ip address set to transaction
        if (payload.has("userIpAddress")) {
            oTransaction.setRemoveAddress(XParamUtils.getString(payload.remove("userIpAddress")));
        } else {
            // '#' is stored when no client IP is supplied, as for orderServiceID.
            oTransaction.setRemoveAddress("#");
        }

        // action callback
        if (payload.has("actionCallback")) {
            oTransaction.setCallbackUrl(XParamUtils.getString(payload.remove("actionCallback")));
        }

        // service order
        if (payload.has("orderServiceID")) {
            // use updated payload
            oTransaction.setOrderServiceID(payload.getString("orderServiceID"));
        } else {
            oTransaction.setOrderServiceID("#");
        }

        // update detail to transaction
        oTransaction.setDetail(payload);

        // action code
        if (payload.has("codeID")) {
            // use updated payload
            oTransaction.setCodeID(payload.getString("codeID"));
        }

        if (payload.has("responseID")) {
            // use updated payload
            oTransaction.setResponseID(payload.getString("responseID"));
        }

        // response string
        if (payload.has("responseText")) {
            // use updated payload
            oTransaction.setResponseText(payload.getString("responseText"));
        }

        // "completed" action service fills default response values
        if (StringUtils.hasLength(actionService)) {
            // service code
            oTransaction.setActionService(actionService);

            // completed fills only unset fields: responseID 00, codeID NOTHING, responseText
            // COMPLETED. Other action services instead record the target appname, from
            // actionAppname or this application's name. An empty actionService sets neither.
            if ("completed".equals(actionService)) {
                if (!StringUtils.hasLength(oTransaction.getResponseID())) {
                    oTransaction.setResponseID("00");
                }

                if (!StringUtils.hasLength(oTransaction.getCodeID())) {
                    oTransaction.setCodeID(PaymentStatus.NOTHING.name());
                }

                if (!StringUtils.hasLength(oTransaction.getResponseText())) {
                    oTransaction.setResponseText(PaymentStatus.COMPLETED.name());
                }
            } else if (payload.has("actionAppname")) {
                // action appname
                oTransaction.setActionAppname(
                        XParamUtils.getString(payload.remove("actionAppname")));
            } else {
                // use this application
                oTransaction.setActionAppname(WebContext.INSTANCE.cache().getApplication());
            }
        }

        if (payload.has("description")) {
            // use updated payload
            oTransaction.setName(payload.getString("description"));
        }

        if (payload.has("transaction")) {
            // use updated payload
            String transactionId = payload.getString("transaction");

            // An empty or absent transaction id is replaced with a new unique token; a supplied
            // one is kept.
            if (!StringUtils.hasLength(transactionId)) {
                transactionId = StringUUID.uniqueToken();
                oTransaction.setTransactionId(transactionId);
            } else {
                oTransaction.setTransactionId(transactionId);
            }
        } else {
            oTransaction.setTransactionId(StringUUID.uniqueToken());
        }

        oTransaction.setAmount(fAmount);

        if (payload.has("currencyCode")) {
            oTransaction.setCurrencyCode(payload.getString("currencyCode"));
        } else {
            // VND is the currency when the payload carries no currencyCode.
            oTransaction.setCurrencyCode("VND");
        }

        // organization is defined
        if (StringUtils.hasLength(organId)) {
            // set organization
            oTransaction.setPaidFirmID(organId);

            // organization is used as source of firm transaction
            FirmInformation oFirm = beanContext(FirmInformationBO.class).loadByOrganId(organId);

            // The pair firm is filled only for an organization that exists.
            if (oFirm != null) {
                oTransaction.setPairFirm(FirmServiceUtil.firmInfoBuilder(oFirm));
            }
        } else {
            // Without an organization the transaction is attributed to CLOUD-MNGM.
            oTransaction.setPaidFirmID("CLOUD-MNGM");
        }

        // payment is set by payment method
        if (StringUtils.hasLength(paymentID)) {
            oTransaction.setPaymentMethod(paymentID);

            // firm code update
            if (StringUtils.hasLength(paymentFirmCode)) {
                // firm payment code & payment method code
                oTransaction.setFirmCode(paymentFirmCode);
            }
        }

        // normal case, there is no deduction is used
        oTransaction.setDeduction(false);

        // save new transaction
        oTransaction.setUuid(beanContext(PaymentTransactionBO.class).add(oTransaction));

        // By now the uuid returned by add has been written back, so the caller receives the stored
        // id.
        logger.debug("Transaction {} is saved.", oTransaction);

        return oTransaction;
    }

    @Override
    public PaymentTransaction payment(String transaction, String firmCode) {

        // Verifies a stored transaction against the firm code; a miss becomes an empty
        // PaymentTransaction.
        PaymentTransaction oTransaction
                = beanContext(PaymentTransactionBO.class).paymentVerify(transaction, firmCode);

        return oTransaction == null ? new PaymentTransaction() : oTransaction;
    }

    @Override
    public List<PaymentMethod> paymentMethod(String organId) {
        // The firm's methods are used first; if the organization is empty or has no method, the
        // CLOUD-MNGM list is used instead.
        SearchDTO<PaymentMethod> oPaymentMethodSrh = null;
        // search active payment method of firm
        if (StringUtils.hasLength(organId))
            oPaymentMethodSrh = beanContext(PaymentMethodBO.class).query(organId);

        // search payment method of cloud mngm
        if (oPaymentMethodSrh == null || oPaymentMethodSrh.getTotal() <= 0) {
            // search payment method for cloud mngm of organization
            oPaymentMethodSrh = beanContext(PaymentMethodBO.class).query("CLOUD-MNGM");
        }

        logger.debug("Payment search : {}", oPaymentMethodSrh);

        // An empty list is returned when even the CLOUD-MNGM search finds nothing.
        return oPaymentMethodSrh == null || oPaymentMethodSrh.getTotal() <= 0
                ? new ArrayList<PaymentMethod>()
                : oPaymentMethodSrh.getItems();
    }

    /**
     * Stored translations are keyed by keyGeneration(source, text) and target language; on a miss,
     * translation() calls the external translator and stores its result.
     */
    @Override
    public Multilangual translator(SiteDataModel siteData, String source, String target, String text) {
        // query data from translation
        Multilangual oLang
                = beanContext(MultilangualBO.class).queryByLanguage(keyGeneration(source, text), target);

        // find multi languate by its source text
        if (oLang == null) {
            // A null from translation means no key, no result or an error, and becomes an empty
            // Multilangual.
            oLang = translation(source, target, text);

            // ignore
            if (oLang == null) {
                oLang = new Multilangual();
            }
        }

        return oLang;
    }

    @Override
    public List<TransOption> query(SiteDataModel siteData, String source, String target, String text) {

        // For example source en and text hello give the key en[hello].
        String sKey = keyGeneration(source, text);

        // query data from translation
        Multilangual oLang = beanContext(MultilangualBO.class).queryByLanguage(sKey, target);

        // find multi languate by its source text
        if (oLang == null) {

            // find translation value from google back end
            oLang = translation(source, target, text);

            // return empty
            if (oLang == null) {
                // No stored or translated entry gives an empty option list.
                return new ArrayList<TransOption>();
            }
        }
        // add translate information
        TransOption oTrs = new TransOption();
        // The main translation is appended to the entry's others list and that list is returned,
        // so the main text comes last.
        oTrs.setText(oLang.getText());
        oTrs.setWeight(oLang.getWeight());

        oLang.getOthers().add(oTrs);

        // return search
        return oLang.getOthers();
    }

    @Override
    public Multilangual suggestion(SiteDataModel siteData, String source, String target, JSONObject query) {
        // get information from request
        String text = query.getString("text");
        // json-lib getString throws when text or suggestion is missing, while empty values return
        // an empty Multilangual.
        String suggestion = query.getString("suggestion");

        // ignore
        if (!StringUtils.hasLength(text) || !StringUtils.hasLength(suggestion))
            return new Multilangual();

        // query data from translation
        Multilangual oLang
                = beanContext(MultilangualBO.class).queryByLanguage(keyGeneration(source, text), target);

        // An existing entry takes the suggestion as its text and is saved through add; a missing
        // one is created with weight 1 and stored.
        if (oLang != null) {
            // find multi languate by its source text
            oLang.setText(query.getString("suggestion"));
            // update information
            beanContext(MultilangualBO.class).add(oLang);
        } else {
            // new translator object
            oLang = new Multilangual();

            // key format
            oLang.setKey(keyGeneration(source, text));
            oLang.setLanguage(target);
            oLang.setWeight(1);
            oLang.setText(suggestion);

            // add to the database
            oLang.setUuid(beanContext(MultilangualBO.class).add(oLang));
        }

        // return search
        return oLang;
    }

    /**
     * Returns null when no language service key is configured, when the result is empty, or on any
     * error, and every caller treats null as a miss.
     */
    private Multilangual translation(String source, String target, String text) {
        // translate service key is not availabe
        if (!StringUtils.hasLength(beanContext(CloudServiceConfigBO.class).languageServiceKey())) {
            return null;
        }

        // Referrer and key are set on the static GoogleAPI before each call, so they are shared
        // across the process.
        GoogleAPI.setHttpReferrer(beanContext(CloudServiceConfigBO.class).getCloudMngmUrl());
        GoogleAPI.setKey(beanContext(CloudServiceConfigBO.class).languageServiceKey());

        // get translator
        Translate oTrans = Translate.DEFAULT;

        try {
            // execute translator
            String sResult = oTrans.execute(text, source, target);

            // ignore this string if response is empty
            if (!StringUtils.hasLength(sResult)) {
                // An empty translation is not stored.
                return null;
            }

            // fill information to
            Multilangual oLang = new Multilangual();
            // key format
            oLang.setKey(keyGeneration(source, text));
            oLang.setLanguage(target);
            oLang.setWeight(1);
            oLang.setText(sResult);

            // add to the database
            oLang.setUuid(beanContext(MultilangualBO.class).add(oLang));

            // The new entry has weight 1 and carries the uuid returned by add.
            return oLang;
        } catch (Throwable e) {

            // no translator supported
            return null;
        }
    }

    /**
     * Joins source and text as source[text], so ("en", "hi") gives en[hi]; lookups, suggestions
     * and stored translations all use this one format.
     */
    private String keyGeneration(String source, String text) {
        return source + "[" + text + "]";
    }
}
