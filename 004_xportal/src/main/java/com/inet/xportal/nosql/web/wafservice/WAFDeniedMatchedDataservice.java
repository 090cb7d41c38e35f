/*
 * Sets the firm's denied-matched rule. PairValueBO.initDeniedMatched turns the denied parameter
 * into a name/value pair, which is returned as JSON. When the pair is named PATTERN, broadcast
 * applies its value to WAFFactory's denied-matched flag on this node. The value is also sent to
 * the other cluster nodes as a ClusterMessage that names this class.
 */
package com.inet.xportal.nosql.web.wafservice;

import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.web.waf.WAFFactory;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * waf denied matched to request
 * 
 */
@Named("wafdeniedmatched")
@XPortalDataService(roles = "$firm_admin", description = "WAF Profile service")
@XPortalPageRequest(uri = "system/wafdenied/matched", transaction = true, result = "json-xstream")
public class WAFDeniedMatchedDataservice extends DataServiceMarker implements BroadcastInvoke {

	@Inject
	private PairValueBO pairBO;

	/* (non-Javadoc)
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction baseAction, final Map<String, Object> params) throws WebOSBOException {

		String denied = XParamUtils.getString("denied", params);
		PairValueModel match = pairBO.initDeniedMatched(denied);
		
		// The comparison is exact and case-sensitive. Any other name returns the pair without
		// changing the flag on any node.
		if("PATTERN".equals(match.getName())){
			// cluster broadcasting
			UUIDMessage uuid = new UUIDMessage(match.getValue(), baseAction.getSiteID());
			// The class named in the message implements BroadcastInvoke, and its broadcast()
			// applies the value. service() also calls broadcast() to apply it on this node.
			broadcast(uuid);
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("wafdeniedmatched", WAFDeniedMatchedDataservice.class, uuid));
		}
		
		return new ObjectWebDataservice(match);
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang.Object)
	 */
	@Override
	public void broadcast(final Object parameter) {
		// Parameters of any other type are ignored, so a message carrying something else leaves
		// the flag unchanged.
		if(parameter instanceof UUIDMessage){
			UUIDMessage uuid = (UUIDMessage)parameter;
			// Here the message's uuid field carries the pair value, not an identifier, and
			// XParamUtils.getBoolean reads it as the new flag.
			WAFFactory.INSTANCE.factory().setDeniedMatched(XParamUtils.getBoolean(uuid.getUuid()));
		}
	}

}
