/*
 * Changes the system log switch of registered data services from request parameters named after
 * each service, and returns every service's resulting flag. The changed flags are gathered in a
 * BizLogMessage's JSON. They are passed to MessageBroadcaster only when at least one changed.
 * broadcast(Object) applies such a message's flags to the local cache entries.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.BizLogMessage;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * Set-up dataservice(business) log action for systemlog.
 *
 */
@Named("systembizlogsetup")
@XPortalDataService(roles = "$firm_admin", description = "Business service")
@XPortalPageRequest(uri = "system/bizlogsetup", result = "json-xstream")
public class SystemBizLogSetupDataservice extends DataServiceMarker implements BroadcastInvoke {

    public SystemBizLogSetupDataservice() {
        super();
    }

    @Override
    protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> requestParamsMap)
            throws WebOSBOException {
        Map<String, Boolean> biz = new HashMap<String, Boolean>();
        BizLogMessage blm = new BizLogMessage(baseAction.getApplication(), new JSONObject());
        for (String key : DataServiceManager.INSTANCE.cache().getKeys()) {
            DataServiceDTO ds = DataServiceManager.INSTANCE.cache().getItem(key);
            // Only services named in the request are touched. The new value is read with the
            // current flag as its default, so an unreadable value leaves it unchanged; it is also
            // recorded in the outgoing JSON.
            if (requestParamsMap.containsKey(ds.getName())) {
                ds.setSystemLog(XParamUtils.getBoolean(ds.getName(), requestParamsMap, ds.isSystemLog()));
                blm.getJson().put(ds.getName(), ds.isSystemLog());
            }
            // Every service is listed in the response, changed or not.
            biz.put(ds.getName(), ds.isSystemLog());
        }
        // A request naming no registered service sends nothing.
        if (!blm.getJson().isEmpty()) {
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<BizLogMessage>(SystemBizLogSetupDataservice.class,
                    blm));
        }
        return new ObjectWebDataservice<Map<String, Boolean>>(biz);
    }

	@Override
	public void broadcast(Object message) {
		 if (message instanceof BizLogMessage) {
			 BizLogMessage blm = (BizLogMessage) message;
				for (String key : DataServiceManager.INSTANCE.cache().getKeys()) {
					DataServiceDTO ds = DataServiceManager.INSTANCE.cache().getItem(key);
					// Services absent from the message JSON keep their current flag.
					if (blm.getJson().containsKey(ds.getName())) {
						ds.setSystemLog(blm.getJson().getBoolean(ds.getName()));
					}
            }
        }
	}
}
