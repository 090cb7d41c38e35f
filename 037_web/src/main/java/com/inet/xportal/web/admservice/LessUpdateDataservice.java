/*
 * Handles the admin request that saves changes to an existing less resource and repeats the save
 * on other cluster nodes. service checks the posted TWPDataModel and marks its module as modified,
 * then asks the site's less handler to run the update. On a non-empty result it recompiles all
 * less for the site, broadcasts a UUIDMessage and returns the cached entry for that result.
 * broadcast reloads the stored model by site and UUID and runs it again locally with a "[0]"
 * prefix on the UUID. systemLogBuilder serializes the result for the system log.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.LessManager;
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

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * class LessUpdateDataservice
 */
@Named("lessupdate")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Less service")
@XPortalPageRequest(uri = "system/less/update", transaction = true, result = "json-xstream")
public class LessUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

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
        // A missing model fails at once, with the same message used when the update cannot be
        // applied.
        if (model == null) {
            throw new WebOSBOException("Could not update this less with invalidate ThemeDataModel.");
        }
        // A null or empty module is replaced with "_##", so setModified and execute always get a
        // non-empty module.
        if(!StringUtils.hasLength(model.getModule())){
            model.setModule("_##");
        }
        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getLessHandler();
        // Only a model that already carries a UUID can be updated; one without a UUID skips to the
        // exception below.
        if(StringUtils.hasLength(model.getUuid())) {
            // The module's modified time is set to the current milliseconds before the save, and
            // it stays set even if execute then returns nothing.
            handler.setModified(model.getModule(), System.currentTimeMillis());
            String site = handler
                    .execute(action.getServletContext(), model.getUuid(), action.getSiteID(), model.getModule(),
                            model.getName(), model.getTemplate());
            if (StringUtils.hasLength(site)) {
                LessManager.INSTANCE.compileAll(action.getSiteID());
                UUIDMessage message = new UUIDMessage(site, action.getSiteID());
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(LessUpdateDataservice.class, message));
                // The response is the less cache's entry under the returned identifier, read after
                // compileAll, not the posted model.
                return new ObjectWebDataservice<>(LessManager.INSTANCE.cache().getItem(site));
            }
        }
        // Reached when the model has no UUID or when the handler returns a null or empty
        // identifier.
        throw new WebOSBOException("Could not update this less with invalidate ThemeDataModel.");
    }

    @Override
    protected JSONObject systemLogBuilder(Object result) {
        // A null result defers to the base log entry; any other result is serialized as a JSON
        // object.
        return result != null ? JSONObject.fromObject(result) : super.systemLogBuilder(result);
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.BroadcastInvoke#broadcast(java.lang.Object)
     */
    @Override
    public void broadcast(Object message) {
        if(message instanceof UUIDMessage){
            UUIDMessage msg = (UUIDMessage)message;

            DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getLessHandler();
            // The message carries only site and UUID, so the full model is read back through the
            // handler; a null load means nothing is replayed.
            TWPDataModel model = (TWPDataModel) handler.load(msg.getSite(), msg.getUuid());
            if(model !=null){
                // The servlet context is null here and the UUID gets a literal "[0]" prefix; no
                // less compile follows on the receiving node.
                handler.execute(null, "[0]"+msg.getUuid(), msg.getSite(),
                  model.getModule(), model.getName(),
                  model.getTemplate());
            }
        }
    }
}
