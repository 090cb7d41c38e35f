/*
 * Handles the admin request that creates a new resource message entry through the site's message
 * handler and spreads it across the cluster. service replaces a blank module and calls execute
 * with no UUID. If a non-empty identifier comes back, it stores that identifier on the model as
 * its UUID, reloads the script bundles and broadcasts a UUIDMessage; the model is returned either
 * way. broadcast loads the stored model on the receiving node and runs it again there. Unlike the
 * less services, it has no systemLogBuilder override and its annotation does not set systemLog.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class MessageCreateDataservice
 */
@Named("resmsgcreate")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "system/message/create", transaction = true, result = "json-xstream")
public class MessageCreateDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger LOG = LoggerFactory.getLogger(MessageCreateDataservice.class);

    /*
     * (non-Javadoc)
     * @see
     * com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action,
      Map<String, Object> parameters) throws WebOSBOException {
        TWPDataModel model = action.getModel(TWPDataModel.class);
        // A null or empty module becomes "_##" before the handler sees it.
        if(!StringUtils.hasLength(model.getModule())){
            model.setModule("_##");
        }

        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMessageHandler();
        LOG.debug("resource is saving...");
        // Passes null where the update services pass the model's existing UUID.
        String site = handler.execute(action.getServletContext(), null,
          action.getSiteID(), model.getModule(), model.getName(), model.getTemplate());
        if(StringUtils.hasLength(site)){
            // The returned identifier is written back as the model's UUID, so the response tells
            // the client which entry was created.
            model.setUuid(site);
            LOG.debug("reload resource {} ", site);
            // Bundles are reloaded before the broadcast, so this node serves the new entry first.
            ScriptBundleManager.INSTANCE.reload();
            LOG.debug("resource saved {} ", site);

            UUIDMessage message = new UUIDMessage(site, action.getSiteID());
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(MessageCreateDataservice.class, message));
            LOG.debug("resources process completed.");
        }
        // When the handler returns nothing, the model comes back with no UUID set and no reload or
        // broadcast has run, so the UUID is what tells success from failure.
        return new ObjectWebDataservice<>(model);
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang.Object)
     */
    @Override
    public void broadcast(Object message) {
        if(message instanceof UUIDMessage){
            UUIDMessage msg = (UUIDMessage)message;
            DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMessageHandler();
            // Only site and UUID travel in the message, so the full model is loaded from the
            // handler; a null load skips the replay.
            TWPDataModel model = (TWPDataModel) handler.load(msg.getSite(), msg.getUuid());
            if(model !=null){
                // Runs again with a null servlet context and the UUID prefixed by the literal
                // "[0]"; script bundles are not reloaded on this side.
                handler.execute(null, "[0]"+msg.getUuid(), msg.getSite(),
                  model.getModule(), model.getName(),
                  model.getTemplate());
            }
        }
    }
}
