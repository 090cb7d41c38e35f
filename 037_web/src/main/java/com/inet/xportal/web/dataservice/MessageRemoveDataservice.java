/*
 * Removes one resource message for the current site and spreads the removal across the cluster. In
 * service, the id from the request's UUIDModel goes to the site's message handler. A non-empty
 * result reloads messages locally and is broadcast with the site id as a UUIDMessage. In
 * broadcast, another node runs the same three-argument handler call with that id and site. The
 * response wraps whatever the handler returned, which may be empty when nothing was removed.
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
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;
import com.inet.xportal.web.util.MessageUtil;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("resmsgremove")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "system/message/remove", transaction = true, result = "json-xstream")
public class MessageRemoveDataservice extends DataServiceMarker implements BroadcastInvoke {
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        UUIDModel model = action.getModel(UUIDModel.class);

        // The three-argument form of execute takes servlet context, site and id. Whether its
        // result is empty decides whether the reload and broadcast below run.
        String uuid = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMessageHandler()
                .execute(action.getServletContext(),
                        action.getSiteID(),
                        model.getId());

        if (StringUtils.hasLength(uuid)) {

            // Only the requesting node reloads here; broadcast below calls the handler but does
            // not call MessageUtil.reload.
            MessageUtil.reload();
            UUIDMessage message = new UUIDMessage(uuid, action.getSiteID());
            // The name string matches this bean's @Named value.
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>("resmsgremove", MessageRemoveDataservice.class, message));
        }

        // Built even when the handler returned an empty id, so callers must check the id.
        return new ObjectWebDataservice<IdentityDTO>(new IdentityDTO(uuid));
    }

    @Override
    public void broadcast(Object mso) {
        // Payloads of any other type are ignored without error.
        if (!(mso instanceof UUIDMessage)) {
            return;
        }
        UUIDMessage message = (UUIDMessage) mso;
        // A receiving node has no request, so the servlet context is passed as null.
        ConfigureLoader.INSTANCE.ini()
                .getSiteHandler().getMessageHandler()
                .execute(
                        null,
                        message.getSite(),
                        message.getUuid()
                );

    }
}
