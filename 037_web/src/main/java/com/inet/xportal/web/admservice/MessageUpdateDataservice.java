/*
 * Handles the admin request that updates an existing resource message entry and spreads it to
 * other cluster nodes. service replaces a blank module, requires the model to carry a UUID, marks
 * the module modified and runs the handler with that UUID. A non-empty result triggers a script
 * bundle reload and a broadcast. broadcast loads the stored model on the receiving node and runs
 * it again with a "[0]"-prefixed UUID.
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
 * class MessageUpdateDataservice
 */
@Named("resmsgupdate")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "system/message/update", transaction = true, result = "json-xstream")
public class MessageUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger LOG = LoggerFactory.getLogger(MessageUpdateDataservice.class);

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
        // A null or empty module becomes "_##", so setModified and execute get a non-empty module.
        if(!StringUtils.hasLength(model.getModule())){
            model.setModule("_##");
        }
        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMessageHandler();
        // A model without a UUID cannot be updated and ends in the exception below.
        if(StringUtils.hasLength(model.getUuid())) {
            LOG.debug("resource is updating...");
            // The modified timestamp is set before execute runs and stays set whether or not the
            // update returns an identifier.
            handler.setModified(model.getModule(), System.currentTimeMillis());
            String site = handler.execute(action.getServletContext(), model.getUuid(), action.getSiteID(),
              model.getModule(), model.getName(), model.getTemplate());
            if(StringUtils.hasLength(site)){
                ScriptBundleManager.INSTANCE.reload();
                UUIDMessage message = new UUIDMessage(site, action.getSiteID());
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(MessageUpdateDataservice.class, message));
            }
            // The posted model is returned whenever a UUID was present, even if execute returned
            // nothing and no reload or broadcast took place.
            return new ObjectWebDataservice<>(model);
        }
        throw new WebOSBOException("Could not update this resource with invalidate TWPDataModel.");
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang.Object)
     */
    @Override
    public void broadcast(Object message) {
        if(message instanceof UUIDMessage){
            UUIDMessage msg = (UUIDMessage)message;
            DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMessageHandler();
            // The message carries only site and UUID, so the full model is loaded here; a null
            // load skips the replay.
            TWPDataModel model = (TWPDataModel) handler.load(msg.getSite(), msg.getUuid());
            if(model !=null){
                // The servlet context is null, the UUID gets the literal "[0]" prefix, and no
                // bundle reload follows on this side.
                handler.execute(null, "[0]"+msg.getUuid(), msg.getSite(),
                  model.getModule(), model.getName(),
                  model.getTemplate());
            }
        }
    }
}
