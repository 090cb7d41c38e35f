/*
 * Extends the base service context so a site registers with, and is served by, a remote management
 * service. Most methods ask the factory from proxyMngm() and fall back to the superclass result,
 * an empty value or a log entry when that call throws. On start, started() registers the site and
 * each sub-firm profile, reports this host as a running cluster member, rebuilds the organization
 * caches, collects DNS prefetch hosts into the shared list and starts the load balancer; stopped()
 * stops the balancer and reports the member as unavailable. Delegation lists and a service-enabled
 * flag are cached in the HTTP session. Application lists for a whole organization are cached in
 * ApplicationAccessManager.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.api.MngmFactory;
import com.inet.xportal.module.web.bo.BacklistAddressBO;
import com.inet.xportal.module.web.bo.CaptchaPolicyBO;
import com.inet.xportal.module.web.bo.DataRightBO;
import com.inet.xportal.module.web.bo.FirmOverseeBO;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.model.CaptchaPolicy;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.plugin.ApplicationAccessManager;
import com.inet.xportal.module.web.plugin.exception.FirmLockedContractException;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.module.web.util.OauthServiceUtil;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.AccountDelegateBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SmtpConfigureBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.bo.SystemLogBO;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.cache.KeychainManager;
import com.inet.xportal.nosql.web.data.ClusterMember;
import com.inet.xportal.nosql.web.data.ContactDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDelegate;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.ConvergeServiceManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.cluster.LoadBalancerNetworkBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.data.ConvergeService;
import com.inet.xportal.web.data.DelegatorDTO;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.filter.SimpleServiceContext;
import com.inet.xportal.web.model.NotifyTemplate;
import com.inet.xportal.web.model.SystemLogMessage;
import com.inet.xportal.web.smtp.SessionFactory;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.pac4j.core.profile.CommonProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Beans are fetched on every call through getBean rather than held in fields, so the DNS prefetch
 * list is the only instance state.
 */
public class FirmServiceContext extends SimpleServiceContext{  
    private static final Logger logger = LoggerFactory.getLogger(FirmServiceContext.class);
    /**
     * Filled by started() with hosts from the management proxy, plus the file server path when a
     * file server is enabled. It is appended to on every started() run and never cleared, and
     * dnsPrefectching() hands out this same list.
     */
    private final List<String> dnsPrefetch = new ArrayList<>();
    
    /**
     * Resolved through FirmServiceUtil on each call, so nothing is cached here; callers catch the
     * checked exception and pick their own fallback.
     */
    public MngmFactory proxyMngm() throws Exception{
        return FirmServiceUtil.proxyMngm();
    }
    
    public boolean proxyRemote() throws Exception{
        return FirmServiceUtil.proxyRemote();
    }

    /**
     * The same value is passed to balancerStart in started() and to balancerStop in stopped().
     */
    public String broadcast() {
        return FirmServiceUtil.broadcast();
    }
    
    /**
     * Any failure, whether getting the factory or making the remote call, yields the superclass
     * profile instead.
     */
    @Override
    public JSONObject pushProfile() {
        try{
            return proxyMngm().unifiedPushProfile();
        }catch(Exception ex){
            return super.pushProfile();
        }
    }

    /**
     * Picks one of two paths by orgIds. A non-empty list reassigns an organization id and returns
     * early. A null or empty list runs the full startup sequence. When the context has no site,
     * the superclass handles both cases.
     */
    @Override
    public void started(List<String> orgIds) {
        SiteBO siteBO = getBean(SiteBO.class);
        SiteDataModel site = siteBO.loadByContext();
        if( site != null ){
            CloudServiceConfigBO configBO = getBean(CloudServiceConfigBO.class);
            
            // organization id reassignment: the entry prefixed with "_##" carries the new id
            if( orgIds != null && orgIds.size() > 0 ){
                // Example: orgIds ["A1", "_##B2"] gives orgId "A1" and suborgId "B2". With several
                // plain entries the last one wins. Without a "_##" entry suborgId stays empty,
                // nothing is written, and the caches are still rebuilt below.
                String orgId = "";
                String suborgId = "";
                for(String val : orgIds){
                    if( val.startsWith("_##") ){
                        suborgId = val.substring("_##".length());
                    }else{
                        orgId = val;
                    }
                }
                      
                // When the site itself owns orgId, its record is rewritten; otherwise the sub-firm
                // with that organization id is looked up and, if found, rewritten.
                if( site.getOrganiId().equals(orgId) ){
                    //site
                    if(StringUtils.hasLength(suborgId)){
                        site.setOrganiId(suborgId);
                        siteBO.update(site.getUuid(), site);    
                    }
                }else{
                    SubFirmProfileBO subfirm = getBean(SubFirmProfileBO.class);
                    SubFirmProfile firm = subfirm.loadByOrganId(orgId);
                    if( firm != null && StringUtils.hasLength(suborgId) ){
                        firm.setOrganiId(suborgId);
                        subfirm.update(firm.getUuid(), firm);
                    }
                }
                // The organization cache is emptied and rebuilt from the web context, so lookups
                // by the old id stop resolving.
                OrganizationManager.INSTANCE.organization().removeAll();
                FirmServiceUtil.organizationCache( WebContext.INSTANCE.cache().getWebContext() );
                return;
            }else{
                
                // Seeds the application email property from the system email only when the
                // property is empty and a system email exists, so a value that was set explicitly
                // is kept.
                if( !StringUtils.hasLength(configBO.getProperty(FirmServiceUtil.appEmailKey(), "")) && 
                        StringUtils.hasLength(configBO.getSystemEmail()) ){
                    configBO.addProperty(FirmServiceUtil.appEmailKey(), configBO.getSystemEmail());
                }
                ConfigureLoader.INSTANCE.ini().setFileserverPath(configBO.staticResourceUrl());
                ConfigureLoader.INSTANCE.ini().setSystemEmail(configBO.getSystemEmail());
                // The matrix is a comma separated list of integers, e.g. "2,3" becomes {2, 3}. A
                // non-numeric entry throws NumberFormatException out of started(), so the steps
                // below do not run.
                String matrixStr = configBO.staticResourceMatrix();
                
                if( StringUtils.hasLength(matrixStr) ){
                    String[] vals = matrixStr.split(",");
                    int[] m = new int[vals.length];
                    for(int i = 0 ; i < vals.length ; i++){
                        m[i] = Integer.parseInt(vals[i]);
                    }
                    ConfigureLoader.INSTANCE.ini().setFilesMatrix(m);
                }
              
                // Order matters: registration may replace the site's organization id, and
                // profileUpdateStatus fills in returned profile data. Only after both is the site
                // saved and the cache rebuilt, so the stored record and the cache carry the final
                // id.
                OrganizationManager.INSTANCE.organization().removeAll();
                siteRegister(site);
                logger.debug("Site profile update {}", site);
                profileUpdateStatus(site, FirmServiceUtil.contextBuilder(site), true);
                siteBO.update(site.getUuid(), site);
                FirmServiceUtil.organizationCache( WebContext.INSTANCE.cache().getWebContext() );
                SiteProfileUtil.webContextUpdate(site);
                
                // Types of the master converge services are registered under the site's
                // organization id. A failure is only logged and startup goes on.
                if( ConvergeServiceManager.INSTANCE.services().cacheSize() > 0 ){
                    List<String> types = new ArrayList<>();
                    for( String key : ConvergeServiceManager.INSTANCE.services().getKeys() ){
                        ConvergeService service = ConvergeServiceManager.INSTANCE.services().getItem(key);
                        if( service.isMaster() ){
                            types.add(service.getType());
                        }
                    }
                    
                    if( types.size() > 0 ){
                        try{
                            proxyMngm().masterRegister(site.getOrganiId(), types);
                        }catch(Exception ex){
                            logger.debug("Proxy load fail.", ex);
                        }
                    }
                }              

                // update context orgId setting    
                SiteProfileUtil.organIdCacheUpdate(site.getFirmContext()); 
                
                // access dns for cache
                try{
                    // A proxy failure here is logged and does not skip balancerStart, which runs in
                    // its own try block.
                    List<String> dnsList = proxyMngm().dnsPrefetch(WebContext.INSTANCE.cache().getApplication());
                    // The proxy list is appended as is, so hosts returned on earlier starts remain
                    // in the shared list.
                    if( !CollectionUtils.isEmpty(dnsList) ){
                        dnsPrefetch.addAll(dnsList);
                    }
                }catch(Exception ex){
                    logger.debug("Proxy load fail.", ex);
                }
                try{
                    
                    // The file server path is added only when it is absent, so repeated starts
                    // keep a single copy of it.
                    if( ConfigureLoader.INSTANCE.fileserver() && 
                            !dnsPrefetch.contains(ConfigureLoader.INSTANCE.fileserverPath()) ){
                        dnsPrefetch.add(ConfigureLoader.INSTANCE.fileserverPath());
                    }
                    // This sits in the same try block as the file server check, so a failure there
                    // also skips balancerStart; the error is only logged.
                    LoadBalancerNetworkBO loadBalancerBO = getBean(LoadBalancerNetworkBO.class);
                    loadBalancerBO.balancerStart(WebContext.INSTANCE.cache().getDomainPath(), WebContext.INSTANCE.cache().getApplication(), FirmServiceUtil.broadcast());
                }catch(Exception ex){
                    logger.debug("Proxy load fail.", ex);
                }
                
                // update current site widget information
                String pattern = FirmServiceUtil.getAppWidget(site, WebContext.INSTANCE.cache().getApplication());
                // The tile is looked up by site uuid and widget pattern in the cache returned for
                // false, then stored under its own uuid in the cache returned for true. An empty
                // pattern or a missing tile leaves the caches untouched.
                if (StringUtils.hasLength(pattern)) {
                    TileDTO tile = WidgetManager.INSTANCE.cache(false).getByName(site.getUuid(), pattern);
                    logger.debug("Widget {} found : {}", pattern, tile);
                    if (tile != null) {
                        WidgetManager.INSTANCE.cache(true).setItem(tile.getUuid(), tile);
                    }
                }
            }
        }else{
            super.started(orgIds);
        }
    }

    /**
     * The load balancer is stopped first, whether or not a site exists. With a site, the member is
     * reported as unavailable and a null app list is passed, so no applications are unregistered.
     */
    @Override
    public void stopped() {
        LoadBalancerNetworkBO loadBalancerBO = getBean(LoadBalancerNetworkBO.class);
        loadBalancerBO.balancerStop(WebContext.INSTANCE.cache().getDomainPath(), WebContext.INSTANCE.cache().getApplication(), FirmServiceUtil.broadcast());

        SiteBO siteBO = getBean(SiteBO.class);
        SiteDataModel site = siteBO.loadByContext();
        
        if( site != null ){
            profileUpdateStatus(site, null, false);
        }else{
            super.stopped();
        }
    }

    @Override
    public String collaborataion() {
        // The property name doubles as its default value.
        return getBean(CloudServiceConfigBO.class).getProperty("collaboration", "collaboration");
    }
    
    @Override
    public String applicationEmail() {
        CloudServiceConfigBO configBO = getBean(CloudServiceConfigBO.class);
        // Falls back to the system email when the property is not set.
        return configBO.getProperty(FirmServiceUtil.appEmailKey(), configBO.getSystemEmail());
    }

    public SessionFactory smtpBuilder(String application) {
        return getBean(SmtpConfigureBO.class).factory(application);
    }

    /**
     * The result always includes the requesting account, appended at the end when the rights lack
     * it; a null rights result becomes a list holding only the account. Example: rights ["u1"] for
     * account "me" give ["u1", "me"].
     */
    public List<String> dataSecurity(String appName, String account, String organId, String application) {
        List<String> users = getBean(DataRightBO.class).rights(appName, account, organId, application);
        if( users == null )
            users = new ArrayList<>();
        if( !users.contains(account) )
            users.add(account);
        return users;
    }

    public void systemLog(SystemLogMessage log) {
        getBean(SystemLogBO.class).add(log);
    }
    
    public List<String> getOverseeUser(String appName , String organId, String account){
        FirmOverseeBO overseeBO = getBean(FirmOverseeBO.class);
        return overseeBO.oversee(appName, organId, account);
    }

    /**
     * Only SubFirmProfile instances are registered, against the site loaded for the current
     * context; anything else, null included, is ignored.
     */
    public void profileRegister(Object object) {
        if( object != null && object instanceof SubFirmProfile ){
            profileRegister( getBean(SiteBO.class).loadByContext(), (SubFirmProfile)object );
        }
    }
    
    /**
     * The result is cached in the HTTP session under "__" plus firm prefix plus role, e.g. prefix
     * "crm" and role "approver" give "__crmapprover". Later calls in that session return the
     * cached list without querying, so delegation changes show up only in a new session. Empty
     * lists are cached too. A null action or empty role goes to the superclass.
     */
    @Override
    public List<DelegatorDTO> delegation(AbstractBaseAction action, String role) {
        if( action != null && StringUtils.hasLength(role) ){
            String appName = action.getFirmPrefix();
            String sessionKey = "__" + appName + role;
            
            Object val = action.getHttpServletRequest().getSession().getAttribute(sessionKey);
            if( val != null ){
                return (List<DelegatorDTO>)val;
            }
            
            List<DelegatorDTO> delegators = new ArrayList<>();
            SearchDTO searchDTO = getBean(AccountDelegateBO.class).roleQuery(appName, role);

            if( searchDTO != null && searchDTO.getTotal() > 0 ){
                // Each delegation's delegator and validity window are copied into a DelegatorDTO.
                for( AccountDelegate delegation : (List<AccountDelegate>)searchDTO.getItems() ){
                    delegators.add( new DelegatorDTO( delegation.getDelegator(), delegation.getTimeFrom(), delegation.getTimeEnd()));
                }
            }
            
            action.getHttpServletRequest().getSession().setAttribute(sessionKey, delegators);
            return delegators;
        }
        return super.delegation(action, role);
    }
    
    /**
     * Uses one of two paths. A sub-firm with its own management key registers itself through
     * profileCluster, using its own organization id and key. Otherwise it registers under the
     * parent site's credentials through profileRegister, using the site's management key or,
     * failing that, its secret key. On either path a proxy failure leaves info null.
     */
    private void profileRegister(SiteDataModel site, SubFirmProfile subfirm){
        FirmInformation info = null;

        Map<String, String> user = new HashMap<>();
        // The cache entry for the current prefix is dropped first. It is re-added at the end for
        // the prefix the sub-firm holds then, which may have been replaced by the returned URI
        // prefix.
        SiteProfileUtil.organIdCacheRemove(subfirm.getPrefix());
        // The request carries a copy of the sub-firm profile, with its prefix as firm context and
        // a fixed prefix value.
        SiteDataModel params = new SiteDataModel();
        params.copyProfile(subfirm);
        params.setFirmContext(subfirm.getPrefix());
        params.setPrefix("smartcloud");
        
        if( StringUtils.hasLength(subfirm.getMngmcenter())){
            logger.debug("profileRegister self check for organId {}", subfirm.getOrganiId());
            user.put("_apikey", subfirm.getOrganiId());
            user.put("_seckey", subfirm.getMngmcenter());
            try{
                info = proxyMngm().profileCluster(user, params);
            }catch(Exception ex){
                logger.debug("Proxy load fail.", ex);
            }
        }else{
            logger.debug("profileRegister by parent {} for organId {}", site.getOrganiId(), subfirm.getOrganiId());
            user.put("_apikey", site.getOrganiId());
            user.put("_seckey", StringUtils.hasLength(site.getMngmcenter()) ? site.getMngmcenter() : site.getSecretkey());
            if( params.getContactor() == null ){
                params.setContactor( new ContactDTO() );
            }
            params.setMngmcenter(site.getMngmcenter());
            try{
                info = proxyMngm().profileRegister(user, WebContext.INSTANCE.cache().getWebContext(), params);
            }catch(Exception ex){
                logger.debug("Proxy load fail.", ex);
            }
            // For a sub-firm registered through its parent, the parent's management key is used as
            // the secret when the response has none.
            if( info != null ){
                if(StringUtils.hasLength(info.getSecret()))
                    info.setSecret(info.getSecret());
                else
                    info.setSecret(site.getMngmcenter());
            }
        }
        
        // The boolean from profileUpdate decides the path. On true, the sub-firm's prefix is
        // replaced by the returned URI prefix and saved, and the site's applications are
        // re-registered for it.
        if( FirmServiceUtil.profileUpdate(info, subfirm) ){
            if( params.getContactor() == null ){
                params.setContactor( new ContactDTO() );
            }
            if( !StringUtils.hasLength(params.getContactor().getUsername())){
                params.getContactor().setUsername(getBean(CloudServiceConfigBO.class).getSystemEmail());
            }
            subfirm.setPrefix(info.getUriPrefix());
            getBean(SubFirmProfileBO.class).update(subfirm.getUuid(), subfirm);
            // update application
            List<AppRedirect> appList = FirmServiceUtil.contextBuilder(site);
            if( appList != null ){
                boolean master = false;
                for(AppRedirect app : appList){
                    app.setMaster(false);
                    if( app.isCommunity() ){
                        master = true;
                        continue;
                    }
                    app.setOrganId(subfirm.getOrganiId());
                }
                if( !master ){
                    try{
                        proxyMngm().appRegister( site, appList, true );
                    }catch(Exception ex){
                        logger.debug("Proxy load fail.", ex);
                    }
                }
            }
        }else{
            // On false, the sub-firm takes the site's cloud domain in memory; nothing is saved on
            // this path.
            subfirm.setCloudDomain(site.getCloudDomain());
        }
        // Domain verification runs on both paths, using account and organization domains derived
        // from the site and the sub-firm's prefix.
        ConfigureLoader.INSTANCE.ini().getHdlUserProfile().firmDomainVerify( SiteProfileUtil.getAccountDomain(site, subfirm.getPrefix()), 
                SiteProfileUtil.getOrgDomain(site, subfirm.getPrefix()));
        // update domain linkage
        
        SiteProfileUtil.organIdCacheUpdate(subfirm.getPrefix());
    }

    @Override
    public String oauthAccount(CommonProfile pf) {
        UserProfileBO pfBO = getBean(UserProfileBO.class);
        return pfBO.loadByAlias( super.oauthAccount(pf) );
    }

    /**
     * True means the account is unknown both locally and to management. A local match returns
     * false, and a proxy failure counts as not existing, so it returns true.
     */
    public boolean externalAccount(CommonProfile pf, String account) {
        AccountBO accountBO = getBean(AccountBO.class);
        if( accountBO.existedAccount(account) )
            return false;
        try{
            return !proxyMngm().memberExist(null, account);
        }catch(Exception ex){
            return true;
        }
    }

    /**
     * The superclass checks run first. The remote status is fetched again only when the
     * organization is not cached or the session has no flag; otherwise the session flag is reused.
     * The flag is true only when the firm status equals the APPROVED name. Every exception, the
     * proxy failure and the lock thrown inside the try included, surfaces as
     * FirmLockedContractException.
     */
    @Override
    public void serviceEnabled(HttpServletRequest request, String organId, String prefix) throws WebOSBOException {
        super.serviceEnabled(request, organId, prefix);
        
        try{
            if( !OrganizationManager.INSTANCE.organization().contains(organId) || 
                    request.getSession().getAttribute("__serviceEnabled") == null ){
                // The cache check uses organId, while the remote lookup uses prefix.
                FirmInformation firm = proxyMngm().organization(null, prefix);
                if( firm != null ){
                    request.getSession().setAttribute("__serviceEnabled", PaymentStatus.APPROVED.name().equals(firm.getStatus()));
                }else{
                    request.getSession().setAttribute("__serviceEnabled", false);
                }
            }
            if( !XParamUtils.getBoolean( request.getSession().getAttribute("__serviceEnabled") , false) ){
                throw new FirmLockedContractException("Firm is locked by contract.");
            }
        }catch(Exception ex){
            throw new FirmLockedContractException("Firm is locked by contract.", ex);
        }
    }

    /**
     * A null subject or an empty principal passes without checks.
     */
    public void serviceEnabled(HttpServletRequest request, Subject subject) throws WebOSBOException {
        if( subject != null ){
            String account = SecurityUtil.getPrincipal(subject);
            if( StringUtils.hasLength(account) ){
                // block list
                BacklistAddressBO addressBO = getBean(BacklistAddressBO.class);
                // A blocked principal is logged out before the exception, so the subject does not
                // stay authenticated.
                if( addressBO.exists(account) ){
                    subject.logout();
                    throw new FirmLockedContractException("Account " + account + " is locked.");
                }
            }
        } 
    }

    /**
     * Returns true only when the request matches a keychain, the current application equals
     * pattern, whiteList names a cached organization, and the pattern is either a community app or
     * one of that organization's applications.
     */
    public boolean microservice(HttpServletRequest request, String pattern, String whiteList) {
        if( KeychainManager.INSTANCE.requestMatched(request) && 
                    WebContext.INSTANCE.cache().getApplication().equals(pattern) ){
            OrganizationDTO orgDTO = OrganizationManager.INSTANCE.getOrganItem(whiteList);
            if( orgDTO == null )
                return false;
            if( ConfigureLoader.INSTANCE.appCommunity(pattern) )
                return true;
            
            // The three-argument overload returns an empty ApplicationDTO, never null, when
            // nothing matches, so the pattern length check decides the result.
            ApplicationDTO app = appByOrganId(orgDTO.getOrganId(), pattern, "");
            logger.debug("Application : {}", app.getPattern());
            return app != null && StringUtils.hasLength(app.getPattern());
        }
        logger.debug("microservice {} from {} is not matched", pattern, whiteList);
        return false;
    }
    
    public String accountDomain(String organId) {
        try{
            // Any throwable gives "", the same as an unknown organization.
            OrganizationDTO org = OrganizationManager.INSTANCE.getOrganItem(organId);
            return (org != null ? org.getAccountDomain() : "");
        }catch(Throwable ex){
            return "";
        }
    }

    public String masterSocket() {
        CloudServiceConfigBO cloudBO = getBean(CloudServiceConfigBO.class);
        return cloudBO.clusterSocket();
    }

    /**
     * With a prefix, management is asked and the answer converted. It returns null when no
     * organization id comes back or the call fails. Without a prefix, appName is used as the
     * organization cache key.
     */
    public OrganizationDTO organization(String appName, String prefix) {
        if( StringUtils.hasLength(prefix) ){
            try{
                FirmInformation firm = proxyMngm().orgByPrefix(null, appName, prefix);
                if( firm == null || !StringUtils.hasLength(firm.getOrganId()))
                    return null;
                return FirmServiceUtil.organizationDTO(firm);
            }catch(Exception ex){
                logger.warn("Proxy load fail.", ex);
                return null;
            }
        }
        
        return FirmServiceUtil.organizationCache(appName);
    }

    /**
     * With appName, the value is treated as an organization id and management is asked. Only when
     * the returned organization's id equals appName is it cached under its URI prefix and
     * returned. Without appName, username is the cache key. Every miss or exception falls through
     * to the superclass.
     */
    @Override
    public String clientBusiness(String username, String appName) {
        try{
            if( StringUtils.hasLength(appName) ){
                FirmInformation firm = proxyMngm().organization(null, appName);
                if( firm != null ){
                    OrganizationDTO orgDTO = FirmServiceUtil.organizationDTO(firm);
                    if( orgDTO != null && appName.equals(orgDTO.getOrganId()) ){
                        OrganizationManager.INSTANCE.organization().setItem(firm.getUriPrefix(), orgDTO);
                        return orgDTO.getOrganId();
                    }
                }
                return super.clientBusiness(username, appName);
            }else{
                OrganizationDTO orgDTO = FirmServiceUtil.organizationCache(username);
                if( orgDTO != null )
                    return orgDTO.getOrganId();
                return super.clientBusiness(username, appName);
            }
        }catch(Exception ex){
            return super.clientBusiness(username, appName);
        }
    }

    /**
     * Returns the live shared list that started() fills, not a copy.
     */
    public List<String> dnsPrefectching() {
        return dnsPrefetch;
    }

    /**
     * appName is resolved to an organization id through the cache; a missing name or id gives an
     * empty list.
     */
    public final List<ApplicationDTO> application(String appName, String username) {
        if( !StringUtils.hasLength(appName) ){
            return new  ArrayList<>();
        }
        String organId = OrganizationManager.INSTANCE.getOrganId(appName);
        if( !StringUtils.hasLength(organId) )
            return new ArrayList<>();
        return appByOrganId(organId, username);
    }
    
    /**
     * A cached list from ApplicationAccessManager is returned first. Otherwise a per-user list is
     * loaded when username is set, else the organization-wide list, and any app named in the
     * expired list is skipped. Only non-empty organization-wide results are cached, so per-user
     * lists are fetched every time. On failure the error is logged and whatever was collected so
     * far is returned.
     */
    protected final List<ApplicationDTO> appByOrganId(String organId, String username){
        if( ApplicationAccessManager.INSTANCE.contains(organId, username) ){
            return ApplicationAccessManager.INSTANCE.getItem(organId, username);
        }
        ArrayList<ApplicationDTO> apps = new ArrayList<>();
        
        try{
            SiteDataModel site = getBean(SiteBO.class).loadByContext();
            List<AppRedirect> list = StringUtils.hasLength(username) ? proxyMngm().appByUsername(site, organId, username, null)
                    : proxyMngm().appByOrganId(site, organId, null);
            if( !CollectionUtils.isEmpty(list) ){
                List<String> expires = proxyMngm().expiredAppByOrganId(site, organId);
                if( expires == null )
                    expires = new ArrayList<>();
                for(AppRedirect app : list){
                    // skip by contract
                    logger.debug("Found {} application.", app.getAppname());
                    if( expires.size() != 0 && expires.contains(app.getAppname()))
                        continue;
                    
                    logger.debug("appByOrganId {} found {} application.", organId, app.getAppname());
                    apps.add( FirmServiceUtil.applicationBuilder(app) );
                }
                if( StringUtils.hasLength(organId) && !StringUtils.hasLength(username) ){
                    ApplicationAccessManager.INSTANCE.setItem(organId, username, apps);
                }
            }
        }catch(Throwable th){
            logger.warn("Access application from {} organization fail.", organId, th);
        }
        return apps;
    }

    /**
     * Matches the pattern without regard to case. It returns an empty ApplicationDTO for missing
     * input, an empty list or no match, and never returns null.
     */
    public ApplicationDTO appByOrganId(String organId, String appName, String username) {
        if( !StringUtils.hasLength(organId) || !StringUtils.hasLength(appName))
            return new ApplicationDTO();
        List<ApplicationDTO> appList = appByOrganId(organId, username);
        
        if( CollectionUtils.isEmpty(appList) ){
            return new ApplicationDTO();
        }
        
        for(ApplicationDTO app : appList){
            logger.debug("appByOrganId {} of {}", app.getPattern(), appName);
            if( app.getPattern().equalsIgnoreCase(appName)){ 
                return app;
            }
        }
        return new ApplicationDTO();
    }

    /**
     * A proxy failure gives the superclass client map.
     */
    @Override
    public Map<String, String[]> oauthClients() {
        try{
            return OauthServiceUtil.transfer(proxyMngm().oauthClients());
        }catch(Exception ex){
            logger.debug("Proxy load fail.", ex);
            return super.oauthClients();
        }
    }
    
    /**
     * A proxy failure gives the superclass template.
     */
    @Override
    public NotifyTemplate template(String type, String key, String channel, String notifyType) {
        try{
            return proxyMngm().template(type, key, channel, notifyType);
        }catch(Exception ex){
            logger.debug("Proxy load fail.", ex);
            return super.template(type, key, channel, notifyType);
        }
        
    }
    
    /**
     * Joins the cloud URL and issuer with exactly one slash: "a/" with "/b" gives "a/b", "a" with
     * "b" gives "a/b", and "a/" with "b" gives "a/b". An empty URL or a failure defers to the
     * superclass.
     */
    @Override
    public String openServerUrl(String application, String issuer) {
        try {
            String url = proxyMngm().cloudOpenUrl(application);
            if (StringUtils.hasLength(url)) {
                if( url.endsWith("/") ){
                    if( issuer.startsWith("/")){
                        return url + issuer.substring(1);
                    }else{
                        return url + issuer;
                    }
                }else{
                    if( issuer.startsWith("/")){
                        return url + issuer;
                    }else{
                        return url + "/" + issuer;
                    }
                }
            }
            return super.openServerUrl(application, issuer);
        } catch (Exception ex) {
            logger.debug("Proxy load fail.", ex);
            return super.openServerUrl(application, issuer);
        }
    }

    /**
     * The captcha is hidden when a policy exists for the client's address and user agent.
     */
    public boolean captchaVisible(AbstractBaseAction action) {
        CaptchaPolicyBO captchaPolicyBO = getBean(CaptchaPolicyBO.class);
        if( captchaPolicyBO.exist( NetworkUtil.getAddress(action.getHttpServletRequest()), 
                        HttpRequestUtil.getRequestAgent(action.getHttpServletRequest())) ){
            return false;
        }
        return true;
    }

    /**
     * A superclass pass is accepted at once. Otherwise a policy matched by address and user agent
     * decides. With a policy, validation fails only when a token is given, the delay exceeds 2000
     * ms, and token time plus delay is still in the future. Example: delay 5000 and token t fail
     * at t+3000 but pass at t+6000. Without a policy it fails.
     */
    @Override
    protected boolean captchaValidation(String prefix, String account, Object captchaToken, AbstractBaseAction action) {
        if( super.captchaValidation(prefix, account, captchaToken, action)){
            return true;
        }

        CaptchaPolicyBO captchaPolicyBO = getBean(CaptchaPolicyBO.class);
        CaptchaPolicy policy = captchaPolicyBO.matched( NetworkUtil.getAddress(action.getHttpServletRequest()), 
                        HttpRequestUtil.getRequestAgent(action.getHttpServletRequest()));
        if( policy != null ){
            if( captchaToken != null && policy.getDelayTime() > 2000 && (XParamUtils.getLong(captchaToken)+policy.getDelayTime() > System.currentTimeMillis()) ){
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Every bean lookup in this class goes through the web context cache.
     */
    public <T> T getBean(Class<T> clazz){
        return WebContext.INSTANCE.cache().getBean(clazz);
    }
    
    /**
     * Replaces the site's cluster members with one entry for this host's IPv4 address, status and
     * socket, then reports it through profileCluster. Going online applies the returned profile,
     * fills in defaults, registers apps and then registers each sub-firm. Going offline
     * unregisters apps when a list is given. The site is changed in place; started() saves it
     * afterwards, stopped() does not.
     */
    private void profileUpdateStatus(SiteDataModel site, List<AppRedirect> appList, boolean isOnline){
        ClusterMember member = new ClusterMember();
        member.setAddress(NetworkUtil.getIP4Address());
        member.setStatus( isOnline ? "running" : "unavailable");
        member.setSocket(ConfigureLoader.INSTANCE.socket());
        site.getClusterMembers().clear();
        site.getClusterMembers().add(member);
        
        // A single try block covers every remote step, so the first failure is logged and the
        // steps after it are skipped.
        try{
            FirmInformation info = proxyMngm().profileCluster(null, site);
        
            if( isOnline ){
                if( site.getContactor() == null ){
                    site.setContactor(new ContactDTO());
                }
                FirmServiceUtil.profileUpdate(info, site);

                if( !StringUtils.hasLength(site.getCloudDomain())){
                    site.setCloudDomain(getBean(CloudServiceConfigBO.class).getApplicationDomain());
                }
                
                // The contactor cannot be null here, because one was created above when it was
                // missing.
                if( !StringUtils.hasLength(site.getContactor().getUsername())){
                    site.getContactor().setUsername(getBean(CloudServiceConfigBO.class).getSystemEmail());
                }
                // go online should always update information
                if( appList != null ){
                    proxyMngm().appRegister( site, appList, true );    
                }
                
                // profile
                SearchDTO searchDTO = getBean(SubFirmProfileBO.class).query();
                if( searchDTO != null && searchDTO.getTotal() > 0 ){
                    for( SubFirmProfile subfirm : (List<SubFirmProfile>)searchDTO.getItems() ){
                        // Each sub-firm is registered in its own try block, so one failure does
                        // not stop the rest.
                        try{
                            profileRegister(site, subfirm);   
                        }catch(Throwable th){
                            logger.warn("Subfirm {} was registered fail.", subfirm.getName(), th);
                        }
                    }
                }  
            }else{
                if( appList != null ){
                    proxyMngm().appRegister( site, appList, false );
                }
            }
        }catch(Throwable th){
            logger.warn("Application context update fail.", th);
        }
    }
    
    /**
     * Credentials are sent only when the site has both a management key and an organization id;
     * otherwise a null map is passed. A returned firm with a uuid replaces the site's organization
     * id. On failure the error is logged and the site is left unchanged.
     */
    private void siteRegister(SiteDataModel site){
        Map<String, String> user = null; 
        if( StringUtils.hasLength(site.getMngmcenter()) && StringUtils.hasLength(site.getOrganiId()) ){
            user = new HashMap<>();
            user.put("_apikey", site.getOrganiId());
            user.put("_seckey", site.getMngmcenter());
        }
        try{
            FirmInformation firm = proxyMngm().profileRegister(user, WebContext.INSTANCE.cache().getWebContext(), site);
            if( firm != null && StringUtils.hasLength(firm.getUuid())){
                site.setOrganiId(firm.getOrganId());
            }
        }catch(Exception ex){
            logger.warn("Proxy load fail.", ex);
        }
    }
}
