/*
 * Updates an existing less item for "system/less/update" and replays the change on other cluster
 * nodes. The request path needs a model with a uuid and fills in an empty module. It passes uuid,
 * site, module, name and template to the less deploy handler, then recompiles the site's less. It
 * broadcasts the uuid and site as "lessupdate" and returns the stored item from the LessManager
 * cache. On a receiving node, broadcast reloads the saved model by site and uuid and executes it
 * again with the uuid prefixed by "[0]" and a null servlet context, without recompiling.
 */
package com.inet.xportal.web.dataservice;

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

import org.apache.shiro.util.StringUtils;

@Named("lessupdate")
@XPortalDataService(roles = "$firm_admin", description = "Less service")
@XPortalPageRequest(uri = "system/less/update", transaction = true, result = "json-xstream")
public class LessUpdateDataservice extends DataServiceMarker implements BroadcastInvoke
{

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> model)
                    throws WebOSBOException
    {
        TWPDataModel dataModel = action.getModel(TWPDataModel.class);
        // A null or empty module is replaced by the fixed value "_##" so the handler always
        // receives a module; a non-empty module is kept as is.
        if (dataModel != null && !StringUtils.hasLength(dataModel.getModule()))
        {
            dataModel.setModule("_##");
        }

        DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getLessHandler();
        // Without a uuid there is nothing to update, so the request falls through to the
        // exception; for example, a model with uuid "" fails even when name and template are set.
        if (dataModel != null && StringUtils.hasLength(dataModel.getUuid()))
        {
            String uuid = deployer.execute(action.getServletContext(), dataModel.getUuid(), action.getSiteID(), dataModel.getModule(),
                            dataModel.getName(), dataModel.getTemplate());
            if (StringUtils.hasLength(uuid))
            {
                // compileAll runs only after the handler reported success, so a failed update
                // triggers no recompile.
                LessManager.INSTANCE.compileAll(action.getSiteID());
                UUIDMessage message = new UUIDMessage(uuid, action.getSiteID());
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>("lessupdate", LessUpdateDataservice.class, message));
                // The response item is the less item the handler stored under the returned uuid.
                return new ObjectWebDataservice<>(LessManager.INSTANCE.cache().getItem(uuid));
            }
        }
        throw new WebOSBOException("Could not update this less with invalidate ThemeDataModel.");
    }

    @Override
    public void broadcast(Object object)
    {
        if (object instanceof UUIDMessage)
        {
            UUIDMessage message = (UUIDMessage)object;
            DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getLessHandler();
            // The message carries only uuid and site, so the model is read back from the handler's
            // storage; when that load returns null, nothing is replayed.
            TWPDataModel model = (TWPDataModel)deployer.load(message.getSite(), message.getUuid());
            if (model != null)
            {
                deployer.execute(null, "[0]" + message.getUuid(), message.getSite(), model.getModule(), model.getName(),
                                model.getTemplate());
            }
        }
    }
}
