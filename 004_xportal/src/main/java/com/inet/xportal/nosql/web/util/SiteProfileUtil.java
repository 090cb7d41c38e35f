/*
 * Static helpers for a portal site that derive domain names and full account names from site and
 * firm profile data, build database queries limited by firm context and application lists, and
 * post JSON to a management center with key headers. They also build a list of application
 * redirects from the ini application definitions and cache it in the volatile static appcontext.
 * The synchronized redirectBuilder fills that list once, getAppWidget and getAppIcon read it, and
 * contextBuilder adds converge and discovery entries to the same cached objects. Many methods read
 * WebContext.INSTANCE.cache(), so values such as the web context, domain path and multiapp list
 * must already be set there, for example by webContextUpdate.
 */
package com.inet.xportal.nosql.web.util;

import net.sf.json.JSONObject;
import com.inet.xportal.cloud.model.ServiceRestrict;
import com.inet.xportal.cloud.bo.ServiceRestrictBO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.FirmDepartmentBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.dss.DataSSProvider;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.nosql.web.model.FirmDepartmentModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.provider.CloudLotusProvider;
import com.inet.xportal.protocol.signature.VGCAToolkit;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.ConvergeServiceManager;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ConvergeService;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.data.ExposeMethodDTO;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.OauthProfileUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.config.Ini;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.pac4j.core.profile.CommonProfile;

/**
 * Every member is static, and appcontext is the only state the class holds itself.
 */
@SuppressWarnings("unchecked")
public class SiteProfileUtil {
    
    /**
     * Holds the shared redirect list; null means it has not been built yet. It is volatile so the
     * unsynchronized null checks in getAppWidget and getAppIcon see a list assigned inside
     * redirectBuilder. Because it is public, setting it back to null makes the next call rebuild
     * it from the ini.
     */
    public static volatile List<AppRedirect> appcontext = null;
    
    /**
     * Looks up the "cloud-lotus" service registered for this interface in OverrideFactory; the
     * cast assumes the registered object implements CloudLotusProvider.
     */
    public static CloudLotusProvider lotusProxy(){
        return (CloudLotusProvider) OverrideFactory.INSTANCE.service(CloudLotusProvider.class , "cloud-lotus") ;
    }
    
    /**
     * Same lookup as lotusProxy, but under the "data-as-service" name for the DataSSProvider
     * interface.
     */
    public static DataSSProvider dssProxy(){
        return (DataSSProvider) OverrideFactory.INSTANCE.service(DataSSProvider.class , "data-as-service") ;
    }
    
    /**
     * Reads the bundled default photo into a byte array. Any failure, including a missing
     * resource, returns null, and closeQuietly in finally also handles a null stream.
     */
    public static byte[] avataDefault() {
        InputStream resourceStream = null ;
        try {
            resourceStream = avataDefaultStream() ;
            return IOUtils.toByteArray(resourceStream) ;
        } catch (Throwable e) {
            return null;
        }finally{
            IOUtils.closeQuietly(resourceStream);
        }
    }
    
    /**
     * Opens a new stream on each call, and the caller must close it; avataDefault does so for its
     * own stream.
     */
    public static InputStream avataDefaultStream() {
        return ResourceUtil.getResourceAsInputStream("photo_not_available.jpg");
    }
    
    /**
     * Builds the result one of two ways. With no OAuth profile on the action, it returns a plain
     * model, and it sets the username, the current alias as the full name and an image pair only
     * when the username is non-empty. With a profile, it appends the picture URL and the profile
     * attributes to identities and then delegates to profileBuilder(username, profile). A null
     * identities list only skips the appending.
     */
    public static BaseUserModel socialProfile(List<PairValueGroup> identities , String username , AbstractBaseAction action){
        CommonProfile profile = OauthProfileUtil.profileBuilder(action) ;
        if(profile == null) {
            BaseUserModel model = new BaseUserModel() ;
            if(StringUtils.hasLength(username)){
                model.setUsername(username);
                model.setFullname(SecurityUtil.getAlias()) ;
                if(identities!= null )identities.add(new PairValueGroup("image","url",SecurityUtil.avataUrl())) ;
            }
            return model ;
        } else{
            if(profile !=null && identities!= null ){
                identities.add(new PairValueGroup("image","url",OauthProfileUtil.getPictureUrl(profile))) ;
                socialAttributes(identities, profile);
            }
        }
        return OauthProfileUtil.profileBuilder(username, profile) ;
    }
    
    //build attributes summary without image tag.
    public static void socialAttributes(List<PairValueGroup> identities ,  CommonProfile profile){
        if(!CollectionUtils.isEmpty(profile.getAttributes())){
            Iterator<String> keys = profile.getAttributes().keySet().iterator() ;
            while(keys.hasNext()){
                String key = keys.next() ;
                PairValueGroup pair = new PairValueGroup(profile.getClientName(),key , XParamUtils.getString(profile.getAttributes().get(key))) ;
                if(!identities.contains(pair)){
                    identities.add(pair) ;
                }
            }
        }
    }
    
    /**
     * organiId needs at least two elements, which form the session key, e.g. {"org1","u7"} gives
     * "org1-u7". The session value is used first. On a miss the certificate string is fetched and
     * stored only when non-empty, so an empty result is fetched again next time. Any exception is
     * swallowed and leaves the session value, possibly null, as the result.
     */
    public static String certProfile(String[]organiId , AbstractBaseAction action , Map<String,Object> certprofile ){
        String ckey = organiId[0] + "-" + organiId[1] ;
        String  template= (String) action.sessionAttribute(ckey) ;
        if(!StringUtils.hasLength(template)){
            try {
                template=VGCAToolkit.getCertStr(organiId[0] , organiId[1]) ;
                if(StringUtils.hasLength(template)){
                    action.sessionAttribute(ckey , template);
                }
            } catch (Throwable e) {
            }
        }
        return template;
    }
    
    /**
     * Copies the site's name, prefix and domains into the shared cache. The subdomain, account and
     * firm domains are computed from this same model, and later readers of the cache, such as
     * appLogo and redirectBuilder, depend on these values.
     */
    public static void webContextUpdate(SiteDataModel siteDataModel) {
        WebContext.INSTANCE.cache().setSiteName(siteDataModel.getName());
        WebContext.INSTANCE.cache().setSitePrefix(siteDataModel.getPrefix()) ;
        WebContext.INSTANCE.cache().setCloudDomain(siteDataModel.getCloudDomain()) ;
        WebContext.INSTANCE.cache().setSubdomain(subdomain(siteDataModel));
        WebContext.INSTANCE.cache().setAccountDomain(getAccountDomain(siteDataModel));
        WebContext.INSTANCE.cache().setFirmDomain(getOrgDomain(siteDataModel));
    }
    
    /**
     * Builds fileserverPath/images/photo/<uuid>.<ext>, with the file name taken from the
     * username's StringUUID and the content type.
     */
    public static String avataPath( String username , String ctype) {
        return FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), new String[]{"images","photo",MimeTypeUtil.fileWithExt(StringUUID.uuid(username).toString() , ctype)});
    }
    
    /**
     * Same layout as avataPath, but under the images/signature folder.
     */
    public static String signaturePath( String username , String ctype) {
        return FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), new String[]{"images","signature",MimeTypeUtil.fileWithExt(StringUUID.uuid(username).toString(),ctype)});
    }
    
    /**
     * Stores the bundled blank PNG as the avatar of organid. A missing resource, a read error or
     * zero bytes leaves the stored avatar unchanged.
     */
    public static void blankAvata(String organid){
        InputStream input = ResourceUtil.getResourceAsInputStream("avata-blank.png") ;
        if(input != null){
            try {
                byte[] blank = IOUtils.toByteArray(input);
                if(blank !=null && blank.length>0){
                    ConfigureLoader.INSTANCE.ini().getHdlUserProfile().updateAvata(organid, blank);
                }
                
            } catch (IOException e) {
            }finally{
                IOUtils.closeQuietly(input);
            }
        }
    }

    /**
     * A firm prefix that the cache reports as the local context maps to "smartcloud". Any other
     * prefix is returned as it is.
     */
    public static String getRequestPrefix(AbstractBaseAction action){
        String prefix ;
        if(WebContext.INSTANCE.cache().localContext(action.getFirmPrefix())){//default firm context is smartcloud for multiffirm
            prefix = "smartcloud" ;
        }
        else{
            prefix = action.getFirmPrefix() ;
        }
        return prefix ;
    }
    
    /**
     * Collects the uuid of each found department and then strips the firm's eliminated roles from
     * that list. A null or empty search gives a new empty list.
     */
    public static List<String> subfirmRole(SubFirmProfile firmProfile , SearchDTO<FirmDepartmentModel> searchDto )  {
        if(searchDto != null && searchDto.getTotal()>0){
            List<String> subfirmRole = new ArrayList<>() ;
            for(FirmDepartmentModel department : searchDto.getItems()){
                subfirmRole.add(department.getUuid()) ;
            }
            roleEliminated(firmProfile , subfirmRole) ;
            return subfirmRole ;
        }
        return new ArrayList<>() ;
    }
    
    /**
     * Works on the list in place. List.remove(Object) drops only the first occurrence of each
     * eliminated role, e.g. [a,b,c] with eliminate [b] becomes [a,c]. It does nothing when either
     * list is empty.
     */
    public static void roleEliminated(SubFirmProfile firmProfile , List<String> subfirmRole){
        if(CollectionUtils.isEmpty(subfirmRole) || CollectionUtils.isEmpty( firmProfile.getEliminateRoles())){
            return ;
        }
        for(String eliminateRole : firmProfile.getEliminateRoles()){
            subfirmRole.remove(eliminateRole) ;
        }
    }
    
    /**
     * usernames is a comma-separated list of "username[:role]" entries, e.g. "alice:admin,bob"
     * yields two members, and only alice gets a role. An empty string leaves members untouched.
     */
    public static void memberBuilder(String firmContext , List<MemberDTO> members , String usernames){
        if(StringUtils.hasLength(usernames)){
            memberBuilder(firmContext , members , CollectionUtils.asList(usernames.split(","))) ;
        }
    }
    
    /**
     * members is cleared only when there are usernames to load, so an empty list keeps the
     * previous members. Each account is looked up by the part before ':' in firmContext, with an
     * empty third argument. A role is set only when the entry has a second ':' part.
     */
    public static void memberBuilder(String firmContext , List<MemberDTO> members , List<String> usernames){
        if(!CollectionUtils.isEmpty(usernames)){
            members.clear();
            AccountBO accountBO = (AccountBO) WebContext.INSTANCE.cache().getBean(AccountBO.class) ;
            for(String username : usernames){
                String[ ] infos = username.split(":") ;
                AccountDataModel account = accountBO.loadByUserPrefix(infos[0] , firmContext , "" ) ; 
                MemberDTO member = new MemberDTO() ;
                member.setUsername(account.getUsername()) ;
                member.setFullname(account.getFullname() );
                if(infos.length > 1) {
                    member.setRole(infos[1]);
                }
                members.add(member) ;
            }
        }
    }
    
    /**
     * The secret is the management-center key when the site has one, otherwise the site's secret
     * key; the site's organId is the api key.
     */
    public static String centerRestPost(SiteDataModel siteDataModel , String url , Object query  ){
        return centerRestPost(url , siteDataModel.getOrganiId() , StringUtils.hasLength(siteDataModel.getMngmcenter())?siteDataModel.getMngmcenter():siteDataModel.getSecretkey() , null ,query ) ;
    }
    
    /**
     * Same key choice as the overload above, but caller headers are also passed through.
     */
    public static String centerRestPost(SiteDataModel siteDataModel , String url , Map<String,String> header , Object query  ){
        return centerRestPost(url , siteDataModel.getOrganiId() , StringUtils.hasLength(siteDataModel.getMngmcenter())?siteDataModel.getMngmcenter():siteDataModel.getSecretkey(),header,query ) ;
    }
    
    public static String centerRestPost( String url , String oid , String key , Object query ){
        return centerRestPost(url , oid , key , null , query) ;
    }
    
    /**
     * Returns null without sending anything when url, oid or key is empty. Caller headers are
     * copied into a new map first, so the caller's map is not changed and _apikey/_seckey override
     * any caller values under those names. A null query posts with no body.
     */
    public static String centerRestPost( String url , String oid , String key , Map<String,String> header , Object query ){
        if(!StringUtils.hasLength(url) || !StringUtils.hasLength(oid) || !StringUtils.hasLength(key)){
            return null  ;
        }
        Map<String,String> headers = new HashMap<String,String>() ;
        if(!CollectionUtils.isEmpty(header)) {
            headers.putAll(header) ;
        }
        headers.put("_apikey", oid) ;
        headers.put("_seckey", key);
        if(query == null){
            return RestEasy3Util.postJson(url, headers) ;
        }else{
            return RestEasy3Util.postJson(url, headers  , query) ;
        }
    }
    
    /**
     * Delegates to PageManager for the services configured on a page in the given firm context.
     */
    public static List<String> pageService(String firmContext ,String pageName){
        return PageManager.INSTANCE.pageService(firmContext, pageName);
    }
    
    
    /**
     * Gets the FirmDepartmentBO bean from the web cache and delegates with no permission filter.
     */
    public static void departmentBuilder(List<String> departments , String firmContext ,  String prefix ,  String departmentStr) throws WebOSBOException{
        FirmDepartmentBO firmDepartmentBO = (FirmDepartmentBO) WebContext.INSTANCE.cache().getBean(FirmDepartmentBO.class) ;
        departmentBuilder(firmDepartmentBO,departments, firmContext ,prefix , departmentStr);
    }
    
    public static void departmentBuilder(FirmDepartmentBO firmDepartmentBO ,List<String> departments , String firmContext ,  String prefix ,  String departmentStr) throws WebOSBOException{
        departmentBuilder(firmDepartmentBO, departments, null, firmContext, prefix,departmentStr) ;
    }
    
    /**
     * departmentStr is a comma-separated list passed to the department query, and the matching
     * uuids are appended to departments. Example: departments [d1], query returns d1,d2,d3,
     * permission [d2] gives [d1,d2]. An empty departmentStr or an empty result leaves the list
     * unchanged.
     */
    public static void departmentBuilder(FirmDepartmentBO firmDepartmentBO ,List<String> departments , List<String> permission, String firmContext ,  String prefix ,
            String departmentStr) throws WebOSBOException {
        if(StringUtils.hasLength(departmentStr)){
            SearchDTO<FirmDepartmentModel> dto = firmDepartmentBO.query(firmContext, prefix, CollectionUtils.asList(departmentStr.split(","))) ; ;
            if(dto != null && dto.getTotal() > 0){
                for(FirmDepartmentModel v : dto.getItems()){
                    if( 
                            ( !departments.contains(v.getUuid())) &&//make sure unique record 
                            ( permission == null || permission.contains(v.getUuid()))//the department value must belong to permission list when permission is not null  
                            )
                    {
                        departments.add(v.getUuid()) ;
                    }
                }
            }
        }
    }
    
    
    /**
     * Gets the FirmDepartmentBO bean from the web cache and delegates.
     */
    public static void subfirmRoleBuilder( List<String> roles ,  String eliminateRole){
        FirmDepartmentBO firmDepartmentBO = (FirmDepartmentBO) WebContext.INSTANCE.cache().getBean(FirmDepartmentBO.class) ;
        subfirmRoleBuilder(firmDepartmentBO , roles, eliminateRole);
    }
    /**
     * Appends the uuid of each subfirm department returned for the given comma-separated ids,
     * skipping uuids already in roles.
     */
    public static void subfirmRoleBuilder(FirmDepartmentBO firmDepartmentBO , List<String> roles ,  String eliminateRole){
        SearchDTO<FirmDepartmentModel> dto = subfirmRole( firmDepartmentBO, eliminateRole) ;
        if(dto != null && dto.getTotal() > 0){
            for(FirmDepartmentModel v : dto.getItems()){
                if(!roles.contains(v.getUuid())){//make sure unique record 
                    roles.add(v.getUuid()) ;
                }
            }
        }
    }
    
    public static SearchDTO<FirmDepartmentModel> subfirmRole(FirmDepartmentBO firmDepartmentBO){
        return subfirmRole(firmDepartmentBO,"") ;
    }
    
    /**
     * Queries departments of the current web context that have subfirm set to true. Each
     * comma-separated id is converted with BaseDBStore.getId, and when there is at least one id
     * the query is narrowed to records whose _id is in that list. An empty string returns every
     * subfirm department. The cast is valid because the query is created as a QueryImpl.
     */
    public static SearchDTO<FirmDepartmentModel >  subfirmRole(FirmDepartmentBO firmDepartmentBO, String eliminateRole) {
        List<Object> eliminateRoles = new ArrayList<Object>() ;
        if(StringUtils.hasLength(eliminateRole)){
            List<String> eRole = CollectionUtils.asList(eliminateRole.split(","));
            for(String roleId : eRole){
                eliminateRoles.add(BaseDBStore.getId(roleId)) ;
            }
        }
        Query<JSONDB> query = new QueryImpl<JSONDB> ().field("firmContext").equal(WebContext.INSTANCE.cache().getWebContext())
                .field("subfirm").equal(true);
        if(eliminateRoles.size()>0){
            query.field("_id").in(eliminateRoles) ;
        }
        return firmDepartmentBO.query((QueryImpl<JSONDB>) query );
       
    }
    
    
    /**
     * With an appContext, the firm-context filter comes from prefixBuilder, and the application
     * filter is added only when prefixVerify accepts the context. Without one, the query is
     * limited to the current web context and the application filter is always added.
     */
    public static void multiappBuilder(SubFirmProfileBO subfirm , String appContext , Query<JSONDB> query){
        if(StringUtils.hasLength(appContext)){
            prefixBuilder(query,appContext) ;
            if(subfirm.prefixVerify(appContext)){
                multiappBuilder(query) ;
            }
        }else{
            query.field("firmContext").equal(WebContext.INSTANCE.cache().getWebContext());
            multiappBuilder(query);
        }
    }
    
    /**
     * An appContext that the cache reports as local is replaced by the current web context name;
     * any other value is matched directly.
     */
    public static void prefixBuilder(Query<JSONDB> query , String appContext ){
        if(WebContext.INSTANCE.cache().localContext(appContext)){
            query.field("firmContext").equal(WebContext.INSTANCE.cache().getWebContext());
        }else{
            query.field("firmContext").equal(appContext) ;
        }
    }
    
    /**
     * Records without an appContext field always match. When the cache lists multiapp entries,
     * records whose appContext holds any of them also match; otherwise records with an empty
     * appContext array match. The or-group is joined with and to the conditions already on the
     * query.
     */
    public static void multiappBuilder(Query<JSONDB> query){
        if (WebContext.INSTANCE.cache().getMultiapp().size() > 0){
            query.and(query.or(query.criteria("appContext").doesNotExist() , query.criteria("appContext").in(WebContext.INSTANCE.cache().getMultiapp())));
        }
        else {
            query.and(query.or(query.criteria("appContext").doesNotExist() , query.criteria("appContext").sizeEq(0)));
        }
    }
    
    /**
     * A null site gives "". Otherwise the site's firmSubDomain is the candidate subdomain.
     */
    public static String getOrgDomain(SiteDataModel siteDataModel) {
        return siteDataModel == null ?"":getOrgDomain(siteDataModel, siteDataModel.firmSubDomain()) ;
    }
    
    /**
     * Applies only when the site uses subdomains: a share domain wins, and an empty or
     * "smartcloud" candidate is replaced by the firm context. Example: cloudDomain "example.org",
     * no share domain, candidate "smartcloud", firmContext "acme" gives "acme.example.org".
     * Without subdomains the cloud domain is returned as it is.
     */
    public static String getOrgDomain(SiteDataModel siteDataModel, String subdomain) {
        if (siteDataModel == null)
            return "";
        if (SiteProfileUtil.subdomain(siteDataModel)) {
            if(StringUtils.hasLength(siteDataModel.getShareDomain())){
                subdomain = siteDataModel.getShareDomain() ;
            }else if(!StringUtils.hasLength(subdomain) || "smartcloud".equals(subdomain) ){
                subdomain = siteDataModel.getFirmContext() ;
            }
            return getOrgDomain(siteDataModel.getCloudDomain(), subdomain);
        }
        return siteDataModel.getCloudDomain();
    }

    /**
     * Does not prefix a domain that already starts with "sub.". For example,
     * ("example.org","acme") gives "acme.example.org", while ("acme.example.org","acme") is
     * returned unchanged. An empty cloud domain gives "".
     */
    public static String getOrgDomain(String cloudDomain, String subdomain) {
        if (!StringUtils.hasLength(cloudDomain))
            return "";
        if (StringUtils.hasLength(subdomain) && !cloudDomain.startsWith(subdomain + ".")) {
            return subdomain + "." + cloudDomain;
        }
        return cloudDomain;
    }

    /**
     * The firm profile's organId takes precedence over the site's; "" when both are null.
     */
    public static String getOrganId(SiteDataModel siteDataModel, FirmProfileDTO firmProfile) {
        if (firmProfile != null) {
            return firmProfile.getOrganiId();
        } else if (siteDataModel != null) {
            return siteDataModel.getOrganiId();
        }
        return "";
    }

    /**
     * SiteDataModel is passed to the FirmProfileDTO overload, with the site's own account prefix
     * domain.
     */
    public static String getAccountDomain(SiteDataModel siteDataModel) {
        return siteDataModel != null ? getAccountDomain(siteDataModel , siteDataModel.getAcctPrxDomain()) : "";
    }
    
    public static boolean subdomain(FirmProfileDTO firmProfile) {
        return firmProfile.isSubdomain();
    }
    
    /**
     * When account prefixes are on, the plain cloud domain is returned, because fullAccountBuilder
     * puts the prefix into the user part instead. With subdomains and a prefix the result is
     * prefix.cloudDomain; otherwise it is the cloud domain.
     */
    public static String getAccountDomain(FirmProfileDTO firmProfile, String accountPrefix) {
        if (firmProfile == null)
            return "";
        
        if (firmProfile.isAccountPrefix()) {
            return firmProfile.getCloudDomain();
        }
        
        if(subdomain(firmProfile) && StringUtils.hasLength(accountPrefix) ){
            return getAccountDomain(firmProfile.getCloudDomain(), accountPrefix);
        }
        return firmProfile.getCloudDomain();
    }

    /**
     * An empty prefix returns cloudDomain unchanged. cloudDomain must be non-null when the prefix
     * has length.
     */
    private static String getAccountDomain(String cloudDomain, String accountPrefix) {
        if (StringUtils.hasLength(accountPrefix) && !cloudDomain.startsWith(accountPrefix + ".")) {
            return accountPrefix + "." + cloudDomain;
        }
        return cloudDomain;
    }
    
    /**
     * Uses the site's own account prefix domain.
     */
    public static String fullAccountBuilder( SiteDataModel siteDataModel, String username) {
        return fullAccountBuilder(siteDataModel, siteDataModel.getAcctPrxDomain() , username) ;
    }
    
    public static String fullAccountBuilder( FirmProfileDTO firmProfile, String accountPrefix  , String username) {
        if (!StringUtils.hasLength(username) || !StringUtils.hasLength(firmProfile.getCloudDomain()) || username.indexOf("@") > 0 ) {
            return username;
        }
        if ( firmProfile.isAccountPrefix() && StringUtils.hasLength(accountPrefix)) { //username.prefix@domain
            return username + "." + accountPrefix + "@" + firmProfile.getCloudDomain();
        } else {
            return username + "@" + getAccountDomain(firmProfile, accountPrefix);
        }
    }
    
    /**
     * Has no empty checks: username must be non-null, and an '@' at index 0 is still treated as
     * unqualified.
     */
    public static String fullAccountBuilder( String cloudDomain,String accountPrefix  ,  String username) {
        if(username.indexOf("@")>0){
            return username ;
        }
        return username + "@" + getAccountDomain(cloudDomain,accountPrefix);
    }
    
    /**
     * Uses the site's own firm context.
     */
    public static String getFirmFQN(SiteDataModel siteDataModel) {
        return getFirmFQN(siteDataModel , siteDataModel.getFirmContext()) ;
    }

    /**
     * An empty or local firm context falls back to the site's own. The root domain is the site's
     * account domain.
     */
    public static String getFirmFQN(SiteDataModel siteDataModel , String firmContext) {
        if(!StringUtils.hasLength(firmContext) || WebContext.INSTANCE.cache().localContext(firmContext) ){
            firmContext = siteDataModel.getFirmContext() ;
        }
        return getFirmFQN(getAccountDomain(siteDataModel , siteDataModel.getAcctPrxDomain()) , firmContext);
    }
    
    /**
     * Example: ("hr.example.org","acme") gives "acme.hr.example.org", and a root that already
     * starts with "acme." is kept. An empty root gives "".
     */
    public static String getFirmFQN(String rootDomain, String firmContext) {
        if (!StringUtils.hasLength(rootDomain))
            return "";
        return !rootDomain.startsWith(firmContext + ".")?(firmContext + "." + rootDomain):rootDomain;
    }
    
    public static String firmDomainBuilder( SiteDataModel siteDataModel,  String username) {
        if(StringUtils.hasLength(siteDataModel.getCloudDomain())){
            return siteDataModel.getCloudDomain() ;
        }
        if(StringUtils.hasLength(username)){
            int ind = username.indexOf("@") ;
            if(ind > 0){
                return username.substring(ind + 1);
            }
        }
        return "" ;
    }
    
    /**
     * Delegates to OrganizationManager.getOrganItem and returns its result.
     */
    public static OrganizationDTO organIdCacheUpdate(String organId){
        return OrganizationManager.INSTANCE.getOrganItem(organId) ;
    }
    
    /**
     * Removes the organId entry from the organization cache.
     */
    public static void organIdCacheRemove(String organId) {
        OrganizationManager.INSTANCE.organization().removeItem(organId);
    }
    
    /**
     * Builds the shared list on first use, then returns the widget of the first redirect whose app
     * name matches exactly, or "". Two threads may both see null here, but redirectBuilder checks
     * again inside its lock, so the list is built once.
     */
    public static String getAppWidget(SiteDataModel siteDataModel , String appname){
        if(appcontext == null) {
            appcontext = redirectBuilder(siteDataModel) ;
        }
        if(appcontext.size()>0){
            for (AppRedirect v : appcontext){
                if(v.getAppname().equals(appname)){
                    return v.getWidget() ;
                }
            }
        }
        return "" ;
    }
    
    /**
     * Same lookup as getAppWidget, returning the icon instead.
     */
    public static String getAppIcon(SiteDataModel siteDataModel ,  String appname){
        if(appcontext == null) {
            appcontext = redirectBuilder(siteDataModel) ;
        }
        if(appcontext.size()>0){
            for (AppRedirect v : appcontext){
                if(v.getAppname().equals(appname)){
                    return v.getIcon() ;
                }
            }
        }
        return "" ;
    }
    
    /**
     * Reads the ini application-definition section and delegates.
     */
    public static String appLogo(String uri){
        Ini.Section section = ConfigureLoader.INSTANCE.ini().getAppDefine() ;
        return appLogo(section , uri) ;
    }
    
    /**
     * A null section gives "". The key prefix for this uri comes from the ini appPrefix.
     */
    public static String appLogo(Ini.Section section , String uri ){
        if(section != null){
            String prefix = ConfigureLoader.INSTANCE.ini().appPrefix(section, uri) ;
            return appLogo(section, prefix,uri) ;
        }
        return "" ;
    }
    
    /**
     * Looks up the prefix followed by "iconUrl" and resolves its trimmed value; a missing key
     * gives "".
     */
    public static String appLogo(Ini.Section section ,String prefix ,String uri){
        String key = prefix + "iconUrl" ;
        if(section.containsKey(key)){
            String file = section.get(key).trim();
            return appLogo(uri , file) ;
        }
        return "" ;
    }

    /**
     * Resolves the icon file according to the configuration. With a file server, the file is
     * placed under fileserverPath unless it already starts with it. With local static files, the
     * file gets a leading "/". Otherwise it is joined to the domain path, and the web context is
     * added only when the domain path does not already end with it. Example: domain path
     * ".../portal", web context "portal" and "img/a.png" join as the domain path plus "img/a.png".
     * An empty file gives "".
     */
    public static String appLogo(String uri, String file ) {
        if(StringUtils.hasLength(file)){
            if(ConfigureLoader.INSTANCE.fileserver()){
                if(!file.startsWith(ConfigureLoader.INSTANCE.fileserverPath())){
                    file = FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(),new String[]{file}) ;
                }
                return file ;
            }
            else if (ConfigureLoader.INSTANCE.localStatic()){
                return file.startsWith("/")?file:("/" + file) ;
            }else {
                if(!file.startsWith(WebContext.INSTANCE.cache().getDomainPath())){
                    if(WebContext.INSTANCE.cache().getDomainPath().endsWith(WebContext.INSTANCE.cache().getWebContext())){
                        file = PageUtil.uriBuilder(new String[]{WebContext.INSTANCE.cache().getDomainPath() , file}) ;
                    }else{
                        file = PageUtil.uriBuilder(new String[]{WebContext.INSTANCE.cache().getDomainPath() , WebContext.INSTANCE.cache().getWebContext(), file}) ;
                    }
                }
                return file ;
            }
        }
        return "" ;
    }
    
    /**
     * Tries the "boundPort" attribute first and then "port", returning null when both reads throw.
     */
    public static Object readPortValue(MBeanServer platformMBeanServer ,ObjectName jBossObject) {
        try{
            return platformMBeanServer.getAttribute(jBossObject, "boundPort");
        }catch(Throwable e){
            try{
                return platformMBeanServer.getAttribute(jBossObject, "port");
            }
            catch( Throwable exp){
                return null;
            }
        }
    }
    
    /**
     * Reads the management-native socket binding. 9990 is the fallback passed to getInteger, and
     * any exception also returns 9990.
     */
    public static int getJBossMngmPort(){
        try{
            MBeanServer platformMBeanServer = ManagementFactory.getPlatformMBeanServer() ;
            ObjectName jBossObject = new ObjectName("jboss.as:socket-binding-group=standard-sockets,socket-binding=management-native");
            Object value = readPortValue(platformMBeanServer , jBossObject) ;
            return XParamUtils.getInteger(value, 9990) ;
        }catch(Throwable e){
            return 9990 ;
        }
    }
    
    /**
     * Reads the http socket binding, with 8080 as the fallback.
     */
    public static int getJBossHttpPort(){
        try{
            MBeanServer platformMBeanServer = ManagementFactory.getPlatformMBeanServer() ;
            ObjectName jBossObject = new ObjectName("jboss.as:socket-binding-group=standard-sockets,socket-binding=http");
            Object value = readPortValue(platformMBeanServer , jBossObject) ;
            return XParamUtils.getInteger(value, 8080) ;
        }catch(Throwable e){
            return 8080 ;
        }
    }
    
    /**
     * Reads the https socket binding, with 8443 as the fallback.
     */
    public static int getJBossHttpsPort(){
        try{
            MBeanServer platformMBeanServer = ManagementFactory.getPlatformMBeanServer() ;
            ObjectName jBossObject = new ObjectName("jboss.as:socket-binding-group=standard-sockets,socket-binding=https");
            Object value = readPortValue(platformMBeanServer , jBossObject) ;
            return XParamUtils.getInteger(value, 8443) ;
        }catch(Throwable e){
            return 8443 ;
        }
    }
    
    /**
     * Always reports the HTTP port; broadcast depends on this.
     */
    public static int jbossPort(){
        return getJBossHttpPort() ;
    }
    
    public static String broadcast() {
        return "http://"+WebContext.INSTANCE.hostAddress()+":"+jbossPort() ;
    }
    
    /**
     * Merges headers into header, and entries from headers win on equal keys. A non-null header is
     * changed in place and returned. A null header gets a new copy of headers. When headers is
     * empty, header is returned, or a new map if it is null.
     */
    public static Map<String,String> headerBuilder(Map<String,String> header, Map<String,String> headers ){
        if(CollectionUtils.isEmpty(headers)){
            return header == null?new HashMap<String,String>():header ;
        }
        if(header == null){
            return new HashMap<String,String>(headers) ;
        }
        for(String key : headers.keySet()){
            header.put(key, headers.get(key)) ;
        }
        return header ;
    }
    
    

    /**
     * Starts from a new map, so the caller's headers are not changed. When a site is given and
     * either key is missing, both keys are overwritten. A firm profile with a management-center
     * key supplies the pair; otherwise the site's organId goes with its management-center key or
     * its secret key. A null site adds no keys even when a firm profile is given.
     */
    public static Map<String,String> headerBuilder( SiteDataModel siteDataModel , FirmProfileDTO firmProfile,Map<String,String> headers ){
        headers = headerBuilder(new HashMap<String,String>(),headers);
        if(siteDataModel != null && (!headers.containsKey("_apikey") || !headers.containsKey("_seckey"))){
            String apikey ; 
            String seckey ; 
            if(firmProfile !=null && StringUtils.hasLength(firmProfile.getMngmcenter())){
                apikey = firmProfile.getOrganiId() ;
                seckey = firmProfile.getMngmcenter() ;
            }else{
                apikey = siteDataModel.getOrganiId() ;
                seckey = StringUtils.hasLength(siteDataModel.getMngmcenter())?siteDataModel.getMngmcenter():siteDataModel.getSecretkey();
            }
            headers.put("_apikey", apikey) ;
            headers.put("_seckey", seckey) ;
        }
        return headers ;
    }
    /**
     * redirectBuilder returns the shared cached list, so the converge types and exposed methods
     * added here stay on the cached AppRedirect objects. The contains and indexOf checks keep
     * repeated calls from adding duplicates. The redirects are returned, with no copy made.
     */
    public static List<AppRedirect> contextBuilder(SiteDataModel siteDataModel ){
        List<AppRedirect> appcontext = redirectBuilder(siteDataModel) ;
        if (!CollectionUtils.isEmpty(appcontext)){
            Iterator<AppRedirect > appit = appcontext.iterator();
            while(appit.hasNext()){
                AppRedirect redirect = appit.next() ;
                if(ConvergeServiceManager.INSTANCE.services().cacheSize() > 0 ){
                    Iterator<String> types = ConvergeServiceManager.INSTANCE.services().getKeys() .iterator();
                    while(types.hasNext()){
                        String type = types.next() ;
                        ConvergeService convergeService = (ConvergeService) ConvergeServiceManager.INSTANCE.services().getItem(type) ;
                        // A converge service is attached when it names no application, names
                        // "_##", or names exactly this redirect's app.
                        if( !redirect.getConverge().contains(convergeService.getType())){
                            if(!StringUtils.hasLength(convergeService.getApplication())){
                                redirect.getConverge().add(convergeService.getType()) ;
                            }else if("_##".equals(convergeService.getApplication()) ){
                                redirect.getConverge().add(convergeService.getType()) ;
                            }
                            else if(convergeService.getApplication().equals(redirect.getAppname())){
                                redirect.getConverge().add(convergeService.getType()) ;
                            }
                        }
                    }
                }
                if(DiscoveryServiceManager.INSTANCE.services().cacheSize() > 0 ){
                    Iterator<String> uris = DiscoveryServiceManager.INSTANCE.services().getKeys().iterator();
                    while(uris.hasNext()){
                        String uri = uris.next();
                        // Each method is cloned, so later changes to a redirect's exposes do not
                        // touch the discovery cache entry. Duplicates are found with indexOf,
                        // which relies on ExposeMethod equality.
                        ExposeMethod method = ((ExposeMethodDTO) DiscoveryServiceManager.INSTANCE.services().getItem(uri)).clone();
                        if(redirect.getExposes().indexOf(method) < 0){
                            redirect.getExposes().add(method) ;
                        }
                    }
                }
            }
        }
        return appcontext;
    }
    
    /**
     * Synchronized, so the list is built at most once while appcontext stays non-null. The first
     * call builds and stores it. Later calls only refresh each redirect's organId from the given
     * site. With no applications or no domain path, an empty list is stored, and it is not rebuilt
     * until appcontext is reset.
     */
    public static synchronized List<AppRedirect > redirectBuilder(SiteDataModel siteDataModel){
        if(appcontext == null) {
            List<AppRedirect> built = new ArrayList<AppRedirect>() ;
            Ini.Section section = ConfigureLoader.INSTANCE.ini().getAppDefine() ;
            String[] apps = ConfigureLoader.INSTANCE.ini().applications(section) ;
            if(apps == null || apps.length <= 0 || !StringUtils.hasLength(WebContext.INSTANCE.cache().getDomainPath())) {
                appcontext = built ;
                return built ;
            }
            for(String app : apps){
                AppRedirect redirect = new AppRedirect() ;
                redirect.setAppname(app) ;
                redirect.setDomain(WebContext.INSTANCE.cache().getDomainPath()) ;
                redirect.setCloudDomain(WebContext.INSTANCE.cache().getCloudDomain()) ;
                redirect.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
                redirect.setMaster(true) ;
                redirect.setBroadcast(broadcast()) ;
                String prefix = ConfigureLoader.INSTANCE.ini().appPrefix(section, app) ;
                // A homeUrl that does not start with the domain path gets the domain, the firm
                // context unless the domain already ends with it, and a platform segment in front.
                // That segment is "smartcloud", or the "{prefix}" placeholder when multitenant.
                // Example: domain ".../portal", firm context "portal" and "mail/index" join as the
                // domain plus "smartcloud" plus "mail/index".
                if(section.containsKey(prefix + "homeUrl")){
                    String ur = section.get(prefix + "homeUrl").trim();
                    if(!ur.startsWith(redirect.getDomain())){
                        String platformContext = "smartcloud" ;
                        if(CloudAASService.INSTANCE.cache().isMultitenant()){
                            platformContext = "{prefix}" ;
                        }
                        if(redirect.getDomain().endsWith(redirect.getFirmContext())){
                            ur = PageUtil.uriBuilder(new String[]{redirect.getDomain() , platformContext, ur}) ;
                        }else{
                            ur = PageUtil.uriBuilder(new String[]{redirect.getDomain() , redirect.getFirmContext(),platformContext,ur}) ;
                        }
                    }
                    redirect.setIndex(ur) ;
                }
                redirect.setIcon(appLogo(section, prefix,app)) ;
                if(section.containsKey(prefix + "pattern")){
                    String pattern = section.get(prefix + "pattern").trim();
                    WebContext.INSTANCE.cache().setApplication(redirect.getAppname(), pattern);
                }
                else{
                    WebContext.INSTANCE.cache().setApplication(redirect.getAppname(), "");
                    WebContext.INSTANCE.cache().setApplication(redirect.getAppname(), WebContext.INSTANCE.cache().getSitePrefix()+"/**" );
                }
                if(section.containsKey(prefix + "widget")){
                    redirect.setWidget(section.get(prefix + "widget").trim());
                }
                if(section.containsKey(prefix + "community")){
                    redirect.setCommunity(XParamUtils.getBoolean(section.get(prefix + "community").trim()));
                }
                if(section.containsKey(prefix + "embedded")){
                    redirect.setEmbedded(XParamUtils.getBoolean(section.get(prefix + "embedded").trim(),false));
                }
                // Community apps get the organId "community" and no uriPrefix, while other apps
                // get the site's organId and uriPrefix. With a null site, neither value is set.
                if(siteDataModel != null){
                    if(!redirect.isCommunity()){
                        redirect.setOrganId(siteDataModel.getOrganiId());
                        redirect.setUriPrefix(siteDataModel.getUriPrefix());
                    }
                    else{
                        redirect.setOrganId("community");
                    }
                }
                if (section.containsKey(prefix + "description")) {
                    redirect.setDescription(section.get(prefix + "description").trim());
                }
                built.add(redirect) ;
            }
            appcontext = built ;
        }else{
            // The refresh updates only the organId; uriPrefix keeps the value from the first
            // build.
            if(siteDataModel != null){
                for (AppRedirect redirect : appcontext) {
                    if (!redirect.isCommunity()) {
                        redirect.setOrganId(siteDataModel.getOrganiId());
                    }
                    else{
                        redirect.setOrganId("community");
                    }
                }
            }
        }
        return appcontext;
    }
    

    /**
     * Puts the service restrictions (licences) stored for the firm into json, one entry per
     * restricted attribute.
     */
    public static void firmRestriction(JSONObject json, String firmFQN) throws WebOSBOException {
        SearchDTO<ServiceRestrict> items = WebContext.INSTANCE.cache().getBean(ServiceRestrictBO.class).queryByName(firmFQN, 0, 0);
        if (items != null && items.getTotal() > 0) {
            for (ServiceRestrict item : items.getItems()) {
                // Keeps only the items whose firmID equals firmFQN exactly. Since element replaces
                // an existing key, a later item with the same attribute overwrites an earlier one.
                if (firmFQN != null && firmFQN.equals(item.getFirmID())) {
                    json.element(item.getAttribute(), item.getLicense());
                }
            }
        }
    }
}
