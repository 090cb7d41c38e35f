/*
 * Creates a WAF denied profile for the current firm in a transaction and returns the stored model,
 * with its new identifier, as JSON. The request is bound to a DeniedProfile and extra parameters
 * become its attributes. A profile named PATTERN also triggers a rebuild of the WAF patterns: the
 * rebuild is announced to the other cluster nodes and run here through broadcast.
 */
package com.inet.xportal.nosql.web.wafservice;

import com.inet.xportal.nosql.web.bo.DeniedProfileBO;
import com.inet.xportal.nosql.web.bo.WAFProfilePatternBO;
import com.inet.xportal.nosql.web.model.DeniedProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * waf service
 * 
 */
@Named("wafprofilecreate")
@XPortalDataService(roles = "$firm_admin", description = "WAF Profile service")
@XPortalPageRequest(uri = "system/wafprofile/create", transaction = true, result = "json-xstream")
public class WAFProfileCreateDataservice extends DataServiceMarker implements BroadcastInvoke {

	@Inject
	private DeniedProfileBO profileBO;

	@Inject
	private WAFProfilePatternBO patternBO;

	/* (non-Javadoc)
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction baseAction, final Map<String, Object> params) throws WebOSBOException {

		DeniedProfile model = baseAction.getModel(DeniedProfile.class);

		// Parameters whose names start with an underscore are copied into the attributes without
		// the prefix; for example, _level=3 is stored as level. Null values and names without the
		// prefix are skipped.
		for(String prefix : params.keySet()){
			if(prefix.startsWith("_")){
				Object value = params.get(prefix);
				if(value != null){
					model.getAttributes().put(prefix.substring(1), value);
				}
			}
		}

		model.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
		String uuid = profileBO.add(model);
		model.setUuid(uuid);
		// The cluster message is sent before the local rebuild. Its payload matters to broadcast
		// only as a UUIDMessage.
		if("PATTERN".equals(model.getName())){
			// cluster broadcasting
			UUIDMessage uuidmsg = new UUIDMessage(baseAction.getSiteID(), uuid);
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("wafprofilecreate", WAFProfileCreateDataservice.class, uuidmsg));
			
			// pattern build
			broadcast(uuidmsg);
		}
		
		return new ObjectWebDataservice(model);
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang.Object)
	 */
	@Override
	public void broadcast(final Object parameter) {
		// The parameter's contents are not read. patternBuilder rebuilds from the web context held
		// in the cache, not just from the new profile.
		if(parameter instanceof UUIDMessage){
			// pattern build
			patternBO.patternBuilder(WebContext.INSTANCE.cache().getWebContext());
		}
	}

}
