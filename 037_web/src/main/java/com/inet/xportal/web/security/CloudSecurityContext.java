/*
 * Holds the single SecurityContext that the web security layer uses, plus helpers built on it.
 * shiroAuth logs a Shiro subject in, using an OAuth token when a CAS server prefix is configured
 * and a user/password token otherwise. hasAccess checks a request path against the role sets that
 * PatternManager keeps per URL pattern; SecurityContext.register and unregister maintain those
 * sets together with the chains in the CloudFilterChainManager. The redirectBuilder variants
 * compose the CAS login URL. setChainManager must run first: until it does, register, unregister
 * and loginForm return silently, and getCloudFilter and reloadCASRedirectUrl fail on the missing
 * manager.
 */
package com.inet.xportal.web.security;

import com.inet.xportal.web.SecuredBaseWraper;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.PatternManager;
import com.inet.xportal.web.cache.RoleManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.factory.CloudFilterChainManager;
import com.inet.xportal.web.security.realm.CasRealm;
import com.inet.xportal.web.security.token.CloudUserPasswordToken;
import com.inet.xportal.web.security.token.OAuthToken;
import com.inet.xportal.web.util.HttpRequestUtil;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.AntPathMatcher;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.PatternMatcher;
import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.filter.mgt.FilterChainManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum CloudSecurityContext {

	/** Singleton **/
	INSTANCE;

	/**
	 * The one SecurityContext reached through INSTANCE; its realm, chain manager and login form
	 * are filled in at runtime.
	 */
	private final SecurityContext instance = new SecurityContext();

	public SecurityContext cache() {
		return this.instance;
	}

	public CasRealm getRealm() {

		return cache().realm;
	}

	public void shiroAuth(HttpServletRequest request, Subject subject, String userId,
			String appkey) {
		AuthenticationToken pwtoken = null;

		// The OAuth token carries the request's firm prefix as host and an empty password.
		if (cache().enabledCAS()) {
			String host = HttpRequestUtil
					.getFirmPrefix(new SecuredBaseWraper(request));
			pwtoken = new OAuthToken(host, userId, appkey);
			((OAuthToken) pwtoken).setUserId(userId);
			((OAuthToken) pwtoken).setPassword(new char[0]);
		} else {
			// Without CAS, the user id goes into a plain token with an empty password string and
			// the app key.
			pwtoken = new CloudUserPasswordToken(userId, "", appkey);
		}
 
		// Any failure during login, including runtime errors, surfaces as UnauthorizedException
		// with the cause kept.
		try {
			subject.login(pwtoken);
		} catch (Throwable e) {
			throw new UnauthorizedException("Access denied!", e);
		}
	}

	/**
	 * Returns true for a null or empty item; otherwise true only when the normalised path is not
	 * itself a registered pattern, and role sets are not consulted.
	 */
	public boolean hasAccess(String item) {
		if (!org.apache.shiro.util.StringUtils.hasLength(item)){
			return true;
		}
    	 String pattern = getPattern(item);
    	 return !PatternManager.INSTANCE.cache().contains(pattern); 
	}
	
	/**
	 * An exact pattern entry takes precedence; otherwise matchPattern supplies the role sets. A
	 * null role set means the path is unprotected and access is granted at the end. Each set is a
	 * comma-separated list, and access is granted when the caller holds every role of at least one
	 * set. Example: sets ["a,b", "c"] with authConfig ["c"] grant through the second set, while
	 * authConfig ["a"] is denied.
	 */
	public boolean hasAccess(String item, List<String> authConfig) {
		
		if (!org.apache.shiro.util.StringUtils.hasLength(item)){
			return true;
		}
    	 String pattern = getPattern(item);
         Vector<String> roleset = null;
         
         if (PatternManager.INSTANCE.cache().contains(pattern)) {
        	 roleset = PatternManager.INSTANCE.cache().getItem(pattern);
         } else {
        	 roleset = PatternManager.INSTANCE.matchPattern(pattern);
         }
		
         cache().log.debug("hasAccess {} with mask {}", pattern, roleset);
		if (roleset != null){
			
			// An open pattern ("[]") grants access whatever roles are held; with none, nothing else does.
			if(CollectionUtils.isEmpty(authConfig) || roleset.contains("[]")){
				return roleset.contains("[]");
			}
			
			boolean grant;
			for (String roles : roleset) {
				grant = true;
				// Roles are split on commas without trimming, so the set "a, b" requires a role
				// named " b".
				for (String role : roles.split(",")){
					if (!authConfig.contains(role)){
						grant = false;
						break;
					}
				}
				
				if(grant){
					cache().log.debug("hasAccess {} is found", pattern);
					return true;
				}
			}
			
			cache().log.debug("hasAccess {} is not found", pattern);
			return false;
			
		}
		
		cache().log.debug("hasAccess {} is found", pattern);
		return true;
	}
	
	/**
	 * Turns a URI into pattern-key form. It strips the context path or, failing that, the web
	 * context, but only when the prefix is followed by '/'. It then cuts the query string and
	 * ensures a leading '/'. Example: with context path "/app", "/app/page?x=1" becomes "/page".
	 */
	private String getPattern( String item){
		String path = item;
		 if (path.startsWith(WebContext.INSTANCE.cache().getCtxPath() + "/")){
        	 path = path.substring(WebContext.INSTANCE.cache().getCtxPath().length());
         } else if (path.startsWith(WebContext.INSTANCE.cache().getWebContext() + "/")){
        	 path = path.substring(WebContext.INSTANCE.cache().getWebContext().length());
         }

        int index = path.indexOf("?");
        // A '?' at position 0 is not cut, so "?x" becomes "/?x".
        if (index > 0 ){
        	path = path.substring(0, index);
        }

          // Ensure that the URI starts with "/"
         if (!path.startsWith("/")) {
             path = "/" + path;
         }
         
         return path;
	}

	/**
	 * Login URL for the configured account domain, with no forward target.
	 */
	public static String redirectBuilder() {
		return redirectBuilder(WebContext.INSTANCE.cache().getAccountDomain(), "");
	}

	public static String redirectBuilder(String service_sub) {
		return redirectBuilder(WebContext.INSTANCE.cache().getAccountDomain(), service_sub);
	}
	
	/**
	 * Uses the request's CAS domain when present and passes the auth forward value as the
	 * sub-service; otherwise it falls back to the account domain.
	 */
	public static String redirectBuilder(HttpServletRequest request) {
		String forward = HttpRequestUtil
				.getAuthForward(request);
		String cas_domain = HttpRequestUtil
				.getCASDomain(request);

		if (org.apache.shiro.util.StringUtils.hasLength(cas_domain)){

			return redirectBuilder(cas_domain, forward);
		}
		
		return redirectBuilder(forward);
	}

	
	public static String redirectBuilder(String service_domain, String service_sub) {
		String login_path = String.format("%s/login?%s=%s/%s", 
				CloudAASService.INSTANCE.cache().getCasServerUrlPrefix(), "service",
				CloudAASService.INSTANCE.cache().getCasService(),
				WebContext.INSTANCE.cache().getServerAlias());
		
		if (org.apache.shiro.util.StringUtils.hasLength(WebContext.INSTANCE.cache().getSiteName())){
			login_path +=String.format("&%s=%s", "orgname", HttpRequestUtil.urlEncode(WebContext.INSTANCE.cache().getSiteName()));
		}
		
		if (org.apache.shiro.util.StringUtils.hasLength(service_domain)){
			login_path += String.format("&%s=%s", "domain", service_domain);
		}
		
        // When OAuth clients are on, every configured client key is appended, comma-joined, as
        // client. If service_sub equals a key, the text before its '@' becomes callback and the
        // whole key becomes forward. Example: keys {"g@x", "f@y"} and service_sub "f@y" add
        // "&client=g@x,f@y&callback=f&forward=f@y", with key order following the map.
        if(CloudAASService.INSTANCE.cache().isOauthClient()){
    		Map<String, ?> oauthclients = ConfigureLoader.INSTANCE.ini().getServiceContext().oauthClients();
    		if(!CollectionUtils.isEmpty(oauthclients)){
    			String clients = "";
    			String kname = "";
    			String forward = "";
    			boolean existed = false;
    			for (String key: oauthclients.keySet()){
    				clients+= kname + key;
    				kname = ",";
    				
    				if (org.apache.shiro.util.StringUtils.hasLength(service_sub) && service_sub.equals(key)){
    					existed = true;
        				// A matching key must contain '@'; otherwise indexOf gives -1 and
        				// substring throws.
        				forward = service_sub.substring(0, service_sub.indexOf("@"));
    				}
    			}
    			
    			login_path +=  String.format("&client=%s", clients);
    			if (org.apache.shiro.util.StringUtils.hasLength(forward)){
    				login_path +=  String.format("&callback="+forward);
    			}
    			
    			if(existed){
    				login_path +=  String.format("&forward="+service_sub);
    			}
    		}     	
        }
			
		return login_path;
	}
	
	/**
	 * OAuth callback address: CAS service + "/smartcloud/oauth/callback" + the URI extension from
	 * XUriManager.
	 */
	public static String oauthCallBack(){

		return String.format("%s/%s/%s%s", 
				CloudAASService.INSTANCE.cache().getCasService(), "smartcloud", "oauth/callback", XUriManager.INSTANCE.getExtension());
	}
	
	/**
	 * Mutable holder for the realm, filter chain manager and login form path; its methods keep the
	 * Shiro filter chains and the PatternManager role sets in step.
	 */
	public class SecurityContext {

	
		private CloudFilterChainManager chainManager;
		private CasRealm realm;
		private final Logger log = LoggerFactory
				.getLogger(SecurityContext.class);
		protected PatternMatcher pathMatcher = new AntPathMatcher();
		private String loginForm;


		/**
		 * Private so that only the enclosing enum creates the instance.
		 */
		private SecurityContext() {
		}

		public void setRealm(CasRealm realm) {
			this.realm = realm;
		}

		public String getLoginForm() {
			return this.loginForm;
		}

		/**
		 * shiroAuth, reloadCASRedirectUrl and setChainManager all branch on this check.
		 */
		public boolean enabledCAS() {
			return org.apache.shiro.util.StringUtils.hasLength(CloudAASService.INSTANCE.cache().getCasServerUrlPrefix());
		}

		/**
		 * requestOauth yields a key pair: index 1 goes to verification as the API key and index 0
		 * as the secret key. With a non-empty API key, verification must return a client id; the
		 * id and both keys are stored as request attributes and the id is returned, while an empty
		 * id throws UnauthenticatedException. An empty API key, or fewer than two keys, defers to
		 * requestSSOAuthentication, with or without the first key.
		 */
		public String enabledOauth(ServletRequest request, ServletResponse response) {
			HttpServletRequest httpRequest = (HttpServletRequest)request;
			String[] keys = HttpRequestUtil.requestOauth(httpRequest, (HttpServletResponse)response);
			if(keys != null && keys.length > 1){
				log.debug("Oauth apiKey {} is checking...", keys[1]);
				if(org.apache.shiro.util.StringUtils.hasLength(keys[1])){
										
					String clientId = CloudAASService.INSTANCE.cache().getOauthService().verification(httpRequest, keys[1], keys[0]);
					
					if(org.apache.shiro.util.StringUtils.hasLength(clientId)){
						httpRequest.setAttribute("__restful_clientid", clientId);	
						httpRequest.setAttribute("__restful_secretkey", keys[0]);
						httpRequest.setAttribute("__restful_apikey", keys[1]);
						
						return clientId;
					}
					
					throw new UnauthenticatedException("The request is not authenticated!");		
				}
				
				return HttpRequestUtil.requestSSOAuthentication(httpRequest, keys[0]);
			}
			
			return HttpRequestUtil.requestSSOAuthentication(httpRequest);
		}

	
		/**
		 * Puts the login form path behind the "cloud" filter and remembers it, adding a leading
		 * '/' when missing; nothing is stored before the chain manager is set.
		 */
		public void loginForm(String expression) {
			if (this.chainManager == null){
				
				return;
			}
			String ex = expression;
			if (!ex.startsWith("/")){
				ex = "/" + ex;
			}
			
			this.loginForm = ex;	
			this.chainManager.createChain(ex, "cloud");

		}
		
		/**
		 * With no roles, or a "*" among them, it registers the open chain "cloud, roles[]" once
		 * and records it as "[]". Otherwise "$alias" entries resolve through RoleManager (or just
		 * lose the '$'), each name gets the tenant + "_" prefix when a tenant is set, and the
		 * comma-joined result becomes one role set with its own chain. Example: tenant "t1" and
		 * roles ["b","a"] give "t1_a,t1_b" and the chain "cloud, roles[t1_a,t1_b]".
		 */
		public void register(String expression, String tenant, List<String> roles){
			
			if (this.chainManager == null){
				
				return;
			}
			String ex = expression;
			if (!ex.startsWith("/")){
				ex = "/" + ex;
			}
			
			// Seeds an empty set for a new pattern so the getItem below finds a vector.
			if (!PatternManager.INSTANCE.cache().contains(ex)){
				PatternManager.INSTANCE.cache().setItem(ex, new Vector<String>());
			}
			
			Vector<String> rouleset = PatternManager.INSTANCE.cache().getItem(ex);
			String role = "";
			String url = "";
			if (CollectionUtils.isEmpty(roles)){
				// The contains check keeps each role set once per pattern, so the same chain is
				// not created twice.
				if (!rouleset.contains("[]")){
					url = "cloud, roles[]";
					this.chainManager.createChain(ex, url);
					rouleset.add("[]");
					PatternManager.INSTANCE.cache().setItem(ex, rouleset);
				}
			}else {
				// Sorts the caller's list in place, before alias resolution, so the joined order
				// follows the raw keys.
				java.util.Collections.sort(roles);
				String rname = "";
				role = "";
				boolean allowAll = false;
				for (String key: roles){
					// "$name" refers to a role alias registered in RoleManager
					if (key.startsWith("$")){
						String cacheKey = key.substring(1);
						if (RoleManager.INSTANCE.cache().contains(cacheKey)){
							key = RoleManager.INSTANCE.cache().getItem(cacheKey);
						}else{
							key = cacheKey;
						}
					} 
					
					// "*" is left out of the joined string but makes the whole registration open,
					// even when other roles are listed.
					if (key.equals("*")){
						allowAll = true;
						continue;
					} 
					
					role += rname + (org.apache.shiro.util.StringUtils.hasLength(tenant) ? tenant + "_" + key : key);
					rname = ",";
				}
				
				if (allowAll){
					if (!rouleset.contains("[]")){
						url = "cloud, roles[]";
						
						this.chainManager.createChain(ex, url);
						rouleset.add("[]");
						PatternManager.INSTANCE.cache().setItem(ex, rouleset);
					}
				} else if(!rouleset.contains(role) ){
					
					url = "cloud, roles[" + role + "]";					
					this.chainManager.createChain(ex, url);
					
					rouleset.add(role);
					PatternManager.INSTANCE.cache().setItem(ex, rouleset);
				}
			}	
		}

		/**
		 * Removes the chains recorded for the pattern, rebuilding each chain definition from the
		 * stored role sets, then drops the pattern from PatternManager; an empty stored set
		 * removes only the open chain.
		 */
		public void unregister(String expression) {
			if (this.chainManager == null){
			
				return;
			}
			String ex = expression;
			if (!ex.startsWith("/")){
				ex = "/" + ex;
			}
			
			if (!PatternManager.INSTANCE.cache().contains(ex)){
				return;
			}
			

			
			Vector<String> rouleset = PatternManager.INSTANCE.cache().getItem(ex);
			if(CollectionUtils.isEmpty(rouleset)){
				chainManager.removeChain(ex, "cloud, roles[]");
			}else{
				for (String role : rouleset) {
					chainManager.removeChain(ex, "cloud, roles["
							+ role + "]");
				}			
			}
			
			PatternManager.INSTANCE.cache().removeItem(ex);
		}
		
		/**
		 * Rebuilds one role string the way register does (sorted, tenant-prefixed, comma-joined),
		 * removes that chain and set, and drops the pattern once no set remains. Names are taken
		 * as given here, with no '$' alias or '*' handling.
		 */
		public void unregister(String expression, String tenant, List<String> roles){
			if (this.chainManager == null){
				
				return;
			}
			String ex = expression;
			if (!ex.startsWith("/")){
				ex = "/" + ex;
			}
			
			if (!PatternManager.INSTANCE.cache().contains(ex)){

				return;
			}
			
			Vector<String> rouleset = PatternManager.INSTANCE.cache().getItem(ex);
			
			if (CollectionUtils.isEmpty(roles)){
				chainManager.removeChain(ex, "cloud, roles[]");
				rouleset.remove("[]");
			}else {
				// Sorting in place makes the joined string match the one register stored for the
				// same roles.
				java.util.Collections.sort(roles);
				String rname = "";
				String role = "";
				for (String key: roles){
					role += rname + (org.apache.shiro.util.StringUtils.hasLength(tenant) ? tenant + "_" + key : key);
					rname = ",";
				}
				
				chainManager.removeChain(ex, "cloud, roles[" +role+ "]");
				rouleset.remove(role);
			}
		
			if (rouleset.isEmpty()){
				PatternManager.INSTANCE.cache().removeItem(ex);
			}else{
				PatternManager.INSTANCE.cache().setItem(ex, rouleset);
			}
		}

		/**
		 * After CAS settings change, points the login URL of the "roles" and "cloud" filters at a
		 * freshly built CAS login URL; it does nothing when CAS is off.
		 */
		public void reloadCASRedirectUrl() {
			if (this.enabledCAS()) {

				String url = CloudSecurityContext.redirectBuilder();
				
				AccessControlFilter authcRoles = (AccessControlFilter)this.chainManager.getFilter("roles");
				if(authcRoles!=null){
					authcRoles.setLoginUrl(url);
				}
				
				AccessControlFilter authcCloud = getCloudFilter();
				if(authcCloud!=null){
					authcCloud.setLoginUrl(url);
				}

			}
		}

		/**
		 * Only a CloudFilterChainManager is accepted, and any other manager leaves the previous
		 * one in place. With CAS on, the server alias path is put behind "cloud" and both filters
		 * get the CAS login URL, as in reloadCASRedirectUrl.
		 */
		public void setChainManager(FilterChainManager chainManager) {
			if (chainManager instanceof CloudFilterChainManager) {
				this.chainManager = (CloudFilterChainManager) chainManager;
				if (enabledCAS()) {
					this.chainManager.createChain(
							"/" + WebContext.INSTANCE.cache().getServerAlias(), "cloud");
				
					String url = CloudSecurityContext.redirectBuilder();
					
					AccessControlFilter authcRoles = (AccessControlFilter)this.chainManager.getFilter("roles");
					if(authcRoles!=null){
						authcRoles.setLoginUrl(url);
					}
					
					AccessControlFilter authcCloud = getCloudFilter();
					if(authcCloud!=null){
						authcCloud.setLoginUrl(url);
					}
				}
			}
		}
		
		/**
		 * Requires a chain manager to be set, otherwise the lookup throws NullPointerException.
		 */
		public AccessControlFilter getCloudFilter(){
			return (AccessControlFilter)this.chainManager.getFilter("cloud");
		}

	}

}
