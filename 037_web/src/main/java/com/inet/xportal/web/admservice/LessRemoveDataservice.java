/*
 * Handles the admin request that removes a stored less resource of the current site and repeats
 * the removal on other cluster nodes. service reads a UUIDModel from the action and asks the
 * site's less handler to run the removal. Only when the handler returns a non-empty identifier
 * does it recompile all less for the site, broadcast a UUIDMessage and return that identifier.
 * broadcast is the receiving side: it runs the same handler call from the message without a
 * servlet context. systemLogBuilder turns the returned result into the JSON written to the system
 * log.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.LessManager;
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

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * class LessRemoveDataservice
 */
@Named("lessremove")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Less service")
@XPortalPageRequest(uri = "system/less/remove", transaction = true, result = "json-xstream")
public class LessRemoveDataservice extends DataServiceMarker implements BroadcastInvoke {

    /*
     * (non-Javadoc)
     * @see
     * com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action,
      Map<String, Object> parameters) throws WebOSBOException {
        // A missing model falls through to the exception at the end, as does a handler result that
        // is null or empty.
        UUIDModel model = action.getModel(UUIDModel.class);
        if (model != null) {
            // The handler gets the servlet context, the site ID and the model's ID. The string it
            // returns identifies the removed item for the recompile, the cluster message and the
            // response.
            String site =
              ConfigureLoader.INSTANCE.ini().getSiteHandler().getLessHandler()
                .execute(action.getServletContext(), action.getSiteID(), model.getId(), null, null);
            if(StringUtils.hasLength(site)) {
                // Recompiling comes before the broadcast, so this node's compiled less is already
                // rebuilt when other nodes are told.
                LessManager.INSTANCE.compileAll(action.getSiteID());
                UUIDMessage message = new UUIDMessage(site, action.getSiteID());
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(LessRemoveDataservice.class, message));
                return new ObjectWebDataservice<>(new IdentityDTO(site));
            }
        }
        // Reached both for a null model and for an empty handler result, with the same message in
        // each case.
        throw new WebOSBOException("Could not delete this less with invalidate UUIDModel.");
    }

    @Override
    protected JSONObject systemLogBuilder(Object result) {
        // A null result defers to the base class's log entry; any other result is serialized as a
        // JSON object.
        return result != null ? JSONObject.fromObject(result) : super.systemLogBuilder(result);
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang.Object)
     */
    @Override
    public void broadcast(Object message) {
        if(message instanceof UUIDMessage){
            UUIDMessage msg = (UUIDMessage)message;
            // Passes a null servlet context with the message's site and UUID; unlike the request
            // path, no less recompile follows here.
            ConfigureLoader.INSTANCE.ini().getSiteHandler().getLessHandler()
                .execute(null, msg.getSite(), msg.getUuid(), null, null);
        }
    }
}
