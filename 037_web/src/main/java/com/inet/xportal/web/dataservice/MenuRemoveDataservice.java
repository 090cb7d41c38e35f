/*
 * Removes a menu by id for "system/menu/remove" and mirrors the removal on cluster nodes. The menu
 * is first looked up in the MenuManager cache so its name, used as the menu path, is known before
 * the handler deletes it. After a successful delete, that path is dropped from MenuManager with
 * menuReject. The uuid and site are broadcast as "menuremove", and each receiving node repeats the
 * same lookup, delete and reject against its own cache. The caller receives the removed uuid as an
 * IdentityDTO.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MenuManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.MenuDTO;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("menuremove")
@XPortalDataService(roles = "$firm_admin", description = "Menu remove service")
@XPortalPageRequest(uri = "system/menu/remove", transaction = true, result = "json-xstream")
public class MenuRemoveDataservice extends DataServiceMarker implements BroadcastInvoke
{

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> model) throws WebOSBOException
    {
        UUIDModel dataModel = action.getModel(UUIDModel.class);
        DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMenuHandler();
        // The id must already be in this node's cache; an unknown id skips the delete and ends in
        // the exception below.
        MenuDTO dto = MenuManager.INSTANCE.cache().getItem(dataModel.getId());
        if (dto != null)
        {
            // The name is captured before the delete so menuReject still has the path once the
            // handler has run.
            String menuPath = dto.getName();
            String uuid = deployer.execute(action.getServletContext(), action.getSiteID(), dataModel.getId());
            if (StringUtils.hasLength(uuid))
            {
                MenuManager.INSTANCE.menuReject(menuPath); //just remove
                UUIDMessage message = new UUIDMessage(uuid, action.getSiteID());
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>("menuremove", MenuRemoveDataservice.class, message));
                return new ObjectWebDataservice<>(new IdentityDTO(uuid));
            }
        }
        throw new WebOSBOException("Could not delete this menu with invalidate UUIDModel.");
    }

    @Override
    public void broadcast(Object object)
    {
        if (object instanceof UUIDMessage)
        {
            UUIDMessage message = (UUIDMessage)object;
            DeployHandler deployer = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMenuHandler();
            // On a node whose cache lacks this uuid, nothing is deleted or rejected.
            MenuDTO dto = MenuManager.INSTANCE.cache().getItem(message.getUuid());
            if (dto != null)
            {
                String menuPath = dto.getName();
                // A null servlet context is passed, and the path is rejected only when the handler
                // returned a non-empty uuid.
                String uuid = deployer.execute(null, message.getSite(), message.getUuid());
                if (StringUtils.hasLength(uuid))
                {
                    MenuManager.INSTANCE.menuReject(menuPath); //just remove
                }
            }
        }
    }
}
