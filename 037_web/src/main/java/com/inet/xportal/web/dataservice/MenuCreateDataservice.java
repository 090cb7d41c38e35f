/*
 * Creates a menu for "system/menu/create" through the site's menu deploy handler and propagates it
 * to other cluster nodes. The request path passes a null uuid, and the handler answers with the
 * uuid of the saved menu. A successful save broadcasts a UUIDMessage of uuid and site. Receiving
 * nodes load the stored model back by site and uuid and execute it again with the "[0]"-prefixed
 * uuid. The response is the menu read from the MenuManager cache under the returned uuid.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MenuManager;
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

@Named("menucreate")
@XPortalDataService(roles = "$firm_admin", description = "Menu create service")
@XPortalPageRequest(uri = "system/menu/create", transaction = true, result = "json-xstream")
public class MenuCreateDataservice extends DataServiceMarker implements BroadcastInvoke
{
    /**
     * save a new menu; its name always starts with "/".
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> model) throws WebOSBOException
    {
        TWPDataModel dataModel = action.getModel(TWPDataModel.class);

        if (dataModel != null)
        {
            DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMenuHandler();

            // A null uuid argument selects creation; for example, name "home" is saved as "/home",
            // while "/home" is passed unchanged.
            String uuid = deployer.execute(action.getServletContext(), null, action.getSiteID(), dataModel.getModule(),
                            dataModel.getName().startsWith("/") ? dataModel.getName() : "/" + dataModel.getName(),
                            dataModel.getTemplate());
            if (StringUtils.hasLength(uuid))
            {
                // This message is built with the two-argument ClusterMessage constructor, without
                // the name string the other services pass.
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(MenuCreateDataservice.class, new UUIDMessage(uuid, action.getSiteID())));
                return new ObjectWebDataservice<>(MenuManager.INSTANCE.cache().getItem(uuid));
            }
        }
        // A null model and a null or empty uuid from the handler both reach this exception.
        throw new WebOSBOException("Could not save this menu with invalidate TWPDataModel.");
    }

    @Override
    public void broadcast(Object object)
    {
        if (object instanceof UUIDMessage)
        {
            UUIDMessage message = (UUIDMessage)object;
            DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMenuHandler();
            TWPDataModel model = (TWPDataModel)deployer.load(message.getSite(), message.getUuid());
            if (model != null)
            {
                // The stored name gets the same leading "/" treatment as on the request path
                // before the replay.
                deployer.execute(null, "[0]" + message.getUuid(), message.getSite(), model.getModule(), model.getName().startsWith("/") ? model.getName() : "/"
                                + model.getName(), model.getTemplate());
            }
        }
    }
}
