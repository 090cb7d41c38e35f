/*
 * Updates an existing menu for "system/menu/update" and replays it across the cluster. The request
 * path fills in an empty module and saves uuid, site, module, slash-prefixed name and template
 * through the menu deploy handler. It then rebuilds the menu under that name with menuRebuild and
 * broadcasts uuid and site as "menuupdate". A receiving node loads the stored model by site and
 * uuid and executes it again with the "[0]"-prefixed uuid. It rebuilds by the stored name only
 * when the handler returns a non-empty value. The response is the updated menu from the
 * MenuManager cache.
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

@Named("menuupdate")
@XPortalDataService(roles = "$firm_admin", description = "Menu update service")
@XPortalPageRequest(uri = "system/menu/update", transaction = true, result = "json-xstream")
public class MenuUpdateDataservice extends DataServiceMarker implements BroadcastInvoke
{

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> model)
                    throws WebOSBOException
    {
        TWPDataModel dataModel = action.getModel(TWPDataModel.class);
        // A null or empty module becomes "_##" before the save.
        if (!StringUtils.hasLength(dataModel.getModule()))
        {
            dataModel.setModule("_##");
        }
        DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMenuHandler();
        // A model without a uuid names no menu to update and goes straight to the exception.
        if (StringUtils.hasLength(dataModel.getUuid()))
        {
            // The name keeps the leading "/" that create gives it.
            String uuid = deployer.execute(action.getServletContext(), dataModel.getUuid(), action.getSiteID(), dataModel.getModule(),
                            dataModel.getName().startsWith("/") ? dataModel.getName() : "/" + dataModel.getName(), dataModel.getTemplate());

            if (StringUtils.hasLength(uuid))
            {
                // The rebuild is keyed by the saved, slash-prefixed name. No previous name is passed.
                MenuManager.INSTANCE.menuRebuild(dataModel.getName().startsWith("/") ? dataModel.getName() : "/" + dataModel.getName());
                UUIDMessage message = new UUIDMessage(uuid, action.getSiteID());
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>("menuupdate", MenuUpdateDataservice.class, message));
                return new ObjectWebDataservice<>(MenuManager.INSTANCE.cache().getItem(uuid));
            }
        }
        throw new WebOSBOException("Could not update this menu with invalidate TWPDataModel.");
    }

    @Override
    public void broadcast(Object object)
    {
        if (object instanceof UUIDMessage)
        {
            UUIDMessage message = (UUIDMessage)object;
            DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMenuHandler();
            // Only uuid and site travel in the message, so the model is re-read from the handler's
            // storage; a null load skips the replay.
            TWPDataModel model = (TWPDataModel)deployer.load(message.getSite(), message.getUuid());
            if (model != null)
            {
                String retval = deployer.execute(null, "[0]" + message.getUuid(), message.getSite(), model.getModule(), model.getName(),
                                model.getTemplate());
                if (StringUtils.hasLength(retval))
                {
                    // As on the request path, the rebuild depends on the handler result, so a
                    // failed replay rebuilds nothing.
                    MenuManager.INSTANCE.menuRebuild(model.getName());
                }
            }
        }
    }
}
