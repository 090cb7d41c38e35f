package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

/**
 * The WAF abstraction
 * 
 *
 */
public abstract class WAFRuleAbstraction extends DataServiceMarker {

	/**
	 * This method is final, so every WAF service resolves its tenant context here before running.
	 */
	protected final WebDataService service(AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		// Firm admins on the management server act in the shared "CLOUD-MNGM" context. Everyone
		// else acts in their own firm prefix; the local site's prefix stands for the web context the
		// WAF create services store.
		if(actionCaller.matchedRoles(new String[]{"$firm_admin"}) && ConfigureLoader.INSTANCE.serviceContext().isMngmServer()) {
			return service("CLOUD-MNGM", actionCaller, params);
		}
		
		String prefix = actionCaller.getFirmPrefix();
		return service(WebContext.INSTANCE.cache().localContext(prefix) ? WebContext.INSTANCE.cache().getWebContext() : prefix, actionCaller, params);
	}
	
	/**
	 * Execute the abstract service method with specified tenant context
	 * 
	 * @param tenantCtx with specified tenant context
	 * @param actionCaller action caller
	 * @param params parameters
	 * 
	 * @return web data service
	 * 
	 * @throws WebOSBOException with service exception
	 */
	protected abstract WebDataService service(String tenantCtx, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException;
}
