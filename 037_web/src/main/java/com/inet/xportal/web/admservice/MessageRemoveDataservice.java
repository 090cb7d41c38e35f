/*
 * Handles the admin request that removes a resource message entry and repeats the removal on other
 * cluster nodes. service passes the site ID and the posted model's ID to the message handler. On a
 * non-empty result it reloads the script bundles and broadcasts a UUIDMessage. broadcast repeats
 * the handler call on the receiving node with a null servlet context.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * class MessageRemoveDataservice
 */
@Named("resmsgremove")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "system/message/remove", transaction = true,
  result = "json-xstream")
public class MessageRemoveDataservice extends DataServiceMarker implements BroadcastInvoke {

    /*
     * (non-Javadoc)
     * @see
     * com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action,
      Map<String, Object> parameters) throws WebOSBOException {
        UUIDModel model = action.getModel(UUIDModel.class);
        // The returned string identifies the removed entry; when it is null or empty, no reload or
        // broadcast follows.
        String site = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMessageHandler()
          .execute(action.getServletContext(), action.getSiteID(), model.getId(), null, null);
        if(StringUtils.hasLength(site)){
            // Reload and broadcast happen only after a removal that returned an identifier.
            ScriptBundleManager.INSTANCE.reload();
            UUIDMessage message = new UUIDMessage(site, action.getSiteID());
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(MessageRemoveDataservice.class, message));
        }
        // No exception is thrown on failure, unlike the less removal service: the response wraps
        // whatever the handler returned, which may be null or empty.
        return new ObjectWebDataservice<>(new IdentityDTO(site));
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang.Object)
     */
    @Override
    public void broadcast(Object message) {
        if(message instanceof UUIDMessage){
            UUIDMessage msg = (UUIDMessage)message;
            // The receiving node does not reload script bundles after this call.
            ConfigureLoader.INSTANCE.ini().getSiteHandler().getMessageHandler()
              .execute(null, msg.getSite(), msg.getUuid(), null, null);
        }
    }
}
