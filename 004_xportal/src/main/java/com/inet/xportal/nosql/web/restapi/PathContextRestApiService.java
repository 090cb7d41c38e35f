/*
 * Resolves a context path for the pageindex POST endpoint. It reads application, contextID,
 * organId and service from the request parameters, looks up the bean named by service as an
 * ApplicationContextService and returns the path that bean builds. Any missing input, unknown bean
 * or failure ends in the fallback string "#", so callers always get a string and never an error.
 */
package com.inet.xportal.nosql.web.restapi;

import com.inet.xportal.nosql.web.data.ConvergeParamDTO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.ApplicationContextService;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;
import com.inet.xportal.web.util.XParamUtils;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converge business Service.
 * 
 *
 */
@Path("/pathcontext")
public class PathContextRestApiService extends RESTfulServiceMarker {

	/** 
	 * System Logger Object */
	private static final Logger logger = LoggerFactory.getLogger(PathContextRestApiService.class);

	/**
	 * Converge business Service
	 * 
	 * @param parambo - call the exposed service with parameters
	 * @return Object - the result of execution of service
	 */
	@POST
	@Path("/pageindex")
	@Produces(MediaType.APPLICATION_JSON)
	public String serviceExecute(ConvergeParamDTO parambo){
		
		// The four checks run in this order and the first empty value ends the call; for example,
		// a request with only application and service set returns "#" at the contextID check.
		String application = XParamUtils.getString("application", parambo.getParams());
		if(!StringUtils.hasLength(application)){
			logger.debug("Missing application.");
			return "#";
		}
		String contextID = XParamUtils.getString("contextID", parambo.getParams());
		if(!StringUtils.hasLength(contextID)){
			logger.debug("Missing context ID.");
			return "#";
		}
		String organId = XParamUtils.getString("organId", parambo.getParams());
		if(!StringUtils.hasLength(organId)){
			logger.warn("Missing Organization.");
			return "#";
		}
		
		String service = XParamUtils.getString("service", parambo.getParams());
		if(!StringUtils.hasLength(service)){
			logger.warn("Missing service context.");
			return "#";
		}

		// Throwable is caught so that a bean that fails to load or to build its path still yields
		// "#" instead of propagating.
		try {
			ApplicationContextService contextload = WebContext.INSTANCE.cache().getBean(service, ApplicationContextService.class);
			if(contextload != null){
				return contextload.contextPath(application, contextID, organId, parambo.getParams());
			}
			logger.warn("Service {} is not found!", service);
			return "#";
		} catch (Throwable e) {
			logger.warn("Service {} is load fail.", service, e);
			return "#";
		}
		
	}
	
}
