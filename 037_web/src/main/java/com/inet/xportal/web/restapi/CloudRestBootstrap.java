/*
 * Starts RESTEasy when the servlet context starts, and decides whether an incoming URL is a call
 * to a registered REST API. restRequest takes the part of the URL after "/restapi/" and looks it
 * up through multiTenantPath against the REST path patterns held by RESTfulManager. It builds a
 * RestRequestWraper only when the matched entry's inherit flag agrees with the scope's URL;
 * otherwise it returns null.
 */
package com.inet.xportal.web.restapi;

import com.inet.xportal.web.RestRequestWraper;
import com.inet.xportal.web.cache.RESTfulManager;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.RestDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.AntPathMatcher;
import org.jboss.resteasy.plugins.server.servlet.ResteasyBootstrap;

@WebListener
public class CloudRestBootstrap extends ResteasyBootstrap{
	
	public static final String REST_BASE_PATTERN = "/smartcloud/restapi";
	
	private static final AntPathMatcher path = new AntPathMatcher();
	
	public static RestRequestWraper restRequest(HttpServletRequest req,WebRequestScope scope,String reqUrl){
		String prefix = "restapi";
		int pNum = reqUrl.indexOf("/"+prefix+"/");
		// pNum must be above zero, so a URL that begins with "/restapi/" is not treated as a REST
		// call.
		if(pNum>0) {
			// pMark is true when the scope's own URL contains the fixed base path
			// "/smartcloud/restapi".
			boolean pMark = scope.getReqUrl().indexOf(REST_BASE_PATTERN)>=0?true:false;
			int pLength = prefix.length();
			// The leading slash is kept: for "/x/restapi/user/list", pNum is 2, 2+7+1 is 10, and
			// theApiName is "/user/list", so the lookup path is "/smartcloud/restapi/user/list".
			String theApiName = reqUrl.substring(pNum+pLength+1);
			RestDTO rest = multiTenantPath(REST_BASE_PATTERN+theApiName);
			if(rest != null){
				// A non-inherit entry is accepted only on a base-path URL; an inherit entry is
				// accepted only off that path, and only when the firm prefix equals the URL
				// prefix.
				if(!rest.isInherit()&&pMark){
					return new RestRequestWraper(req, theApiName, rest.isRestrict(), scope.getFirmPrefix(), scope.getOrganId());
				}else if(rest.isInherit()&&!pMark&&scope.getFirmPrefix().equals(scope.getUrlPrefix())){
					return new RestRequestWraper(req, theApiName, rest.isRestrict(), scope.getFirmPrefix(), scope.getOrganId());
				}
			}
		}
		return null;
	}
	
	private static RestDTO multiTenantPath(String pApiName){
		// With an empty cache no pattern can match, so the lookup is skipped.
		if(RESTfulManager.INSTANCE.restful().cacheSize()>0){
			String rootPath = ConfigureLoader.INSTANCE.ini().getRestPrefix()+"/**";
			if(path.match(rootPath, pApiName)){
				// The first key whose Ant pattern matches wins, so the result follows the
				// iteration order of getKeys.
				for(String key:RESTfulManager.INSTANCE.restful().getKeys()){
					if(path.match(key, pApiName)){
						return RESTfulManager.INSTANCE.restful().getItem(key);
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public void contextInitialized(ServletContextEvent event) {
		// Both init parameters are set before super.contextInitialized so that ResteasyBootstrap
		// sees them while it starts.
		event.getServletContext().setInitParameter("resteasy.scan", "true");
		event.getServletContext().setInitParameter("resteasy.servlet.mapping.prefix", REST_BASE_PATTERN);
		super.contextInitialized(event);
	}

}
