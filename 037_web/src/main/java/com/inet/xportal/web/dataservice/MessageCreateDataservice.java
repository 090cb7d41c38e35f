/*
 * Saves a new resource message for "system/message/create", reloads the message resources and
 * replays the save on other cluster nodes. The request path fills in an empty module and passes a
 * null uuid to the message deploy handler. On success it writes the returned uuid back into the
 * request model, calls MessageUtil.reload and broadcasts uuid and site as "resmsgcreate". A failed
 * save throws nothing: the model is returned either way, with its uuid left as the request set it.
 * Receiving nodes load the stored model and execute it again with the "[0]"-prefixed uuid, without
 * calling MessageUtil.reload.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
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
import com.inet.xportal.web.util.MessageUtil;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("resmsgcreate")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "system/message/create", transaction = true, result = "json-xstream")
public class MessageCreateDataservice extends DataServiceMarker implements BroadcastInvoke
{
    /**
     * The debug messages mark each step of the save, so the last one logged shows how far a
     * request got.
     */
    private static final Logger LOG = LoggerFactory.getLogger(MessageCreateDataservice.class);

    /**
     * save a new resource message and reload the message resources.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> model)
        throws WebOSBOException
    {
        TWPDataModel dataModel = action.getModel(TWPDataModel.class);
        if (!StringUtils.hasLength(dataModel.getModule()))
        {
            dataModel.setModule("_##");
        }

        DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMessageHandler();
        LOG.debug("resource is saving...");
        // A null uuid argument makes this a save of a new entry; the returned uuid identifies it,
        // and an empty value means the save failed.
        String uuid = deployer.execute(action.getServletContext(), null, action.getSiteID(), dataModel.getModule(), dataModel.getName(),
                        dataModel.getTemplate());
        if (StringUtils.hasLength(uuid))
        {
            // Writing the uuid into the model puts the new identifier into the response.
            dataModel.setUuid(uuid);
            LOG.debug("reload resource: " + uuid);
            // Reload runs only after a successful save, so the reloaded resources on this node
            // include the new message.
            MessageUtil.reload();
            LOG.debug("resource saved: " + uuid);
            UUIDMessage message = new UUIDMessage(uuid, action.getSiteID());
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>("resmsgcreate", MessageCreateDataservice.class, message));
            LOG.debug("resources process completed.");
        }
        return new ObjectWebDataservice<>(dataModel);
    }

    @Override
    public void broadcast(Object object)
    {
        if (object instanceof UUIDMessage)
        {
            UUIDMessage message = (UUIDMessage)object;
            DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMessageHandler();
            TWPDataModel model = (TWPDataModel)deployer.load(message.getSite(), message.getUuid());
            if (model != null)
            {
                deployer.execute(null, "[0]" + message.getUuid(), message.getSite(), model.getModule(), model.getName(),
                                model.getTemplate());
            }
        }
    }
}
