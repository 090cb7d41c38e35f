package com.inet.xportal.nosql.web.restapi;

import com.inet.xportal.module.web.model.CallbackPersist;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.DiscoveryParamDTO;
import com.inet.xportal.nosql.web.util.DiscoveryUtil;
import com.inet.xportal.web.annotation.XPortalRESTfulRequest;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.util.SecurityUtil;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.UnavailableSecurityManagerException;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.StringUtils;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * Endpoints here take the "$community" secure value from the request annotation; discovery,
 * download and upload hand off to the inherited execute helpers.
 */
@Path("/expsecureapi")
@XPortalRESTfulRequest(secure = "$community")
public class DiscoverySecurityApiService extends DiscoveryRestApiAbstraction {

	/**
	 * Discovery service executing
	 * 
	 * @param prefix - service provider
	 * @param service - service name
	 * @param method - service method
	 * @param parambo - call the exposed service with parameters
	 * @return Object - the result of execution of service
	 */
	@POST
	@Path("/discovery/{prefix}/{service}/{method}")
	@Produces(MediaType.APPLICATION_JSON)
	public Object discovery(@PathParam("prefix") String prefix, @PathParam("service") String service, @PathParam("method") String method, DiscoveryParamDTO parambo){
		logger.debug("discovery service {} is executing...", service);
		// The service name is only logged. The prefix, method and parameters are passed through
		// unchanged.
		return serviceExecute(prefix, service, method, parambo);
	}
	
	/**
	 * Download file by service
	 * 
	 * @param prefix - service provider
	 * @param service - service name
	 * @param method - service method
	 * @param parambo - call the exposed service with parameters
	 * @return Object - the result of execution of service
	 */
	@POST
	@Path("/download/{prefix}/{service}/{method}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response download(@PathParam("prefix") String prefix, @PathParam("service") String service, @PathParam("method") String method, DiscoveryParamDTO parambo){
		return downloadExecute(prefix, service, method, parambo);
	}
	
	/**
	 * Upload file to service
	 * 
	 * @param prefix - service provider
	 * @param service - service name
	 * @param method - service method
	 * @param input - Upload file input stream
	 * @return Object - the result of execution of service
	 */
	@POST
	@Path("/upload/{prefix}/{service}/{method}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Object upload(@PathParam("prefix") String prefix, @PathParam("service") String service, @PathParam("method") String method, final MultipartFormDataInput input){
		return uploadExecute(prefix, service, method, input);
	}
	
	/**
	 * Executing callback service.
	 * 
	 * @param synchKey - synch key
	 * @param input - multipart form input
	 * @return String - the result of execution of service
	 */
	@POST
	@Path("/callback/{synchkey}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public String callback(@PathParam("synchkey") String synchKey, final MultipartFormDataInput input){

		CallbackPersist persist;
		try {
			// Any exception while loading the persisted callback ends in "FAIL". No error response
			// is produced.
			persist = FirmServiceUtil.proxyMngm().callback(synchKey);
		} catch (Exception e) {
			logger.warn("Proxy load fail.", e);
			return "FAIL";
		}
		// A missing record, or one with a null or empty path, counts as not found.
		if(persist == null || !StringUtils.hasLength(persist.getPath())){
			logger.warn("executeCallback {} is not found.", synchKey);
			return "FAIL";
		}
		
		logger.debug("callback {} is executing...", synchKey);
		// The exposed method is resolved from the persisted record. Null means nothing is exposed
		// for this key.
		ExposeMethod method = DiscoveryUtil.callbackMethod(persist);
		if(method == null){
			logger.warn("executeCallback {} is not found.", synchKey);
			return "FAIL";
		}

		// Lookup failures above return "FAIL", but every authorization failure below throws
		// UnauthorizedException.
		try {
			// Unauthenticated callers are always rejected, whatever role or permission the method
			// declares.
			if(SecurityUtil.isAuthenticated()){
				// With a role, it must match for both the site prefix and the persisted prefix,
				// and the permission is then checked only if one is set. Without a role, the
				// permission check always runs.
				if(StringUtils.hasLength(method.getRole())){
					logger.debug("Role {} of {} prefix of site [" + getSite().getPrefix() + "] is checking...", method.getRole(), persist.getPrefix());
					if(matchedRoles(SecurityUtil.getSubject(), getSite().getPrefix(), persist.getPrefix(), new String[]{method.getRole()})){
						if(!StringUtils.hasLength(method.getPermission())){
							logger.debug("Service is allowed access!");
							return callbackExecute(persist, input);
						} else if(isPermitted(SecurityUtil.getSubject(), new String[]{method.getPermission()})){
							logger.debug("Service is allowed access!");
							return callbackExecute(persist, input);
						}
					}
				} else if(isPermitted(SecurityUtil.getSubject(), new String[]{method.getPermission()})){
					logger.debug("Service is allowed access!");
					return callbackExecute(persist, input);
				}
			} else {
				logger.warn("The request is not authenticated!");
				throw new UnauthorizedException("Access denied!");
			}

			// Reached when the role does not match or the permission check fails.
			logger.warn("Service is not allowed to access!");
			throw new UnauthorizedException("Access denied!");
			
		} catch(UnavailableSecurityManagerException usme){
			logger.warn("Service is not allowed to access!", usme);
			throw new UnauthorizedException(usme);
		}
	}


}
