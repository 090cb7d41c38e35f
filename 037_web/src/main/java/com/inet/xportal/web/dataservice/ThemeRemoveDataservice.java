/*
 * Deletes a theme on request and repeats the deletion on other cluster nodes. service() reads the
 * theme id from a UUIDModel and calls the three-argument execute of the site's theme DeployHandler
 * with the servlet context, site id and id. On a non-empty result it broadcasts a UUIDMessage
 * tagged "themeremove" and returns that uuid in an IdentityDTO. broadcast() calls the same execute
 * with a null context and the site and uuid taken from the message.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.IdentityDTO;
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

/**
 * Theme Remove dataservice
 * 
 */
@Named("themeremove")
@XPortalDataService(roles = "$firm_admin", description = "Theme service")
@XPortalPageRequest(uri = "system/theme/remove", transaction = true, result = "json-xstream")
public class ThemeRemoveDataservice extends DataServiceMarker implements BroadcastInvoke {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        UUIDModel model = action.getModel(UUIDModel.class);
        // This three-argument overload differs from the six-argument execute used for create and
        // update; its result is the uuid of the affected theme, or null or empty.
        String uuid = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler().execute(action.getServletContext(),
                action.getSiteID(), model.getId());
        if (StringUtils.hasLength(uuid)) {
            UUIDMessage uuidMessage = new UUIDMessage(uuid, action.getSiteID());
            MessageBroadcaster.INSTANCE
                    .broadcast(new ClusterMessage<UUIDMessage>("themeremove", ThemeRemoveDataservice.class, uuidMessage));
            // Only the identity is returned, since no cached CSS item is looked up here as in
            // create and update.
            return new ObjectWebDataservice<IdentityDTO>(new IdentityDTO(uuid));
        }

        // Thrown when the handler returns no uuid; no cluster message is sent in that case.
        throw new WebOSBOException("Could not delete this theme with invalidate UUIDModel.");
    }

    @Override
    public void broadcast(Object message) {
        if (message instanceof UUIDMessage) {
            UUIDMessage uuidMessage = (UUIDMessage) message;
            DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler();
            // Unlike the create and update receivers, there is no load step and no version change:
            // the site and uuid from the message are passed straight to the handler.
            handler.execute(null, uuidMessage.getSite(), uuidMessage.getUuid());
        }

    }

}
