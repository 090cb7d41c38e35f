/*
 * Runs another data service, named by the "discovery" request parameter, and returns its result.
 * When that name is in the DataServiceManager cache, the execution context comes from the cached
 * scope, page and expiry. Otherwise the caller must name an "application", which alone defines the
 * context. The service runs through action.serviceExecute, and only the result entry keyed by the
 * discovery name is returned.
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DiscoveryFormSubmitDataservice. Executes the requested discovery data service and returns its result.
 *
 */
@Named("discoveryformsubmit")
@XPortalDataService(roles = "$firm_user", description = "Discovery Form service")
@XPortalPageRequest(uri = "discovery/formsubmit", inherit = true, postMethod = true, result = "json-xstream")
public class DiscoveryFormSubmitDataservice extends DataServiceMarker {

	private final static Logger logger = LoggerFactory.getLogger(DiscoveryFormSubmitDataservice.class);
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
		final String discovery = XParamUtils.getString("discovery", context);
		
		// A missing name records a DISCOVERY_MISSED violation on the action before throwing, so
		// the violation is already on the action when the exception propagates.
		if (!StringUtils.hasLength(discovery)) {
			logger.error("Discovery service is missed!");
			action.getViolation().add(new ViolationDTO("DISCOVERY", "DISCOVERY", 1, "DISCOVERY_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		DataSvcContext dataSvcContext = null;

		if (DataServiceManager.INSTANCE.cache().contains(discovery)) {
			final DataServiceDTO dataServiceDTO = DataServiceManager.INSTANCE.cache().getItem(discovery);
			dataSvcContext = new DataSvcContext(dataServiceDTO.getScope(), dataServiceDTO.getPage(), dataServiceDTO.getExpired());
		} else {
			String application = XParamUtils.getString("application", context);
			// The application is needed only for services that are not cached; without it, an
			// APPLICATION_MISSED violation is recorded and the request fails.
			if (!StringUtils.hasLength(application)) {
				logger.error("Application is missed!");
				action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
				throw new WebOSBOException("Bad request!");
			}
			dataSvcContext = new DataSvcContext(application);
		}
		final Map<String, Object> result = action.serviceExecute(discovery, dataSvcContext);

	
		// A null or empty result map, or one without the discovery key, yields an empty JSON
		// object instead of null.
		if(CollectionUtils.isEmpty(result) || !result.containsKey(discovery)){
			
			 return new ObjectWebDataservice<Object>(new JSONObject());
			
		}
		
		return new ObjectWebDataservice<Object>(result.get(discovery));
	}

	
}
