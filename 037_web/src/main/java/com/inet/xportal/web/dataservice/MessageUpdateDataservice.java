/*
 * Updates an existing resource message from a TWPDataModel and spreads the change across the
 * cluster. In service, an empty module is replaced with "_##" and a missing uuid is rejected. The
 * handler's six-argument execute takes context, uuid, site, module, name and template. A non-empty
 * result reloads messages locally and is broadcast with the site id. In broadcast, the receiving
 * node loads the stored model by site and uuid and reruns execute with a "[0]"-prefixed uuid and a
 * null context. The message itself carries no module, name or template.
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

@Named("resmsgupdate")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "system/message/update", transaction = true, result = "json-xstream")
public class MessageUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {
    private static final Logger LOG = LoggerFactory.getLogger(MessageUpdateDataservice.class);

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {

        TWPDataModel model = action.getModel(TWPDataModel.class);
        if (!StringUtils.hasLength(model.getModule())) {
            // Gives the handler a non-empty module; the substituted value also appears in the
            // returned model.
            model.setModule("_##");
        }
        // The same message handler serves both the request path and broadcast.
        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getMessageHandler();
        if (StringUtils.hasLength(model.getUuid())) {
            LOG.debug("resource is updating...");

            // Argument order (context, uuid, site, module, name, template) matches the call in
            // broadcast, except that broadcast prefixes the uuid.
            String uuid = handler.execute(
                    action.getServletContext(),
                    model.getUuid(),
                    action.getSiteID(),
                    model.getModule(),
                    model.getName(),
                    model.getTemplate()
            );

            // An empty result skips the reload and the broadcast, but the submitted model is still
            // returned.
            if (StringUtils.hasLength(uuid)) {

                MessageUtil.reload();
                UUIDMessage message = new UUIDMessage(uuid, action.getSiteID());
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>("resmsgupdate", MessageUpdateDataservice.class, message));
            }

        } else {
            // No handler call is made when the model has no uuid.
            throw new WebOSBOException("Could not update this resource with invalidate TWPDataModel.");
        }
        // Returns the submitted model, including any defaulted module, not the handler's result.
        return new ObjectWebDataservice<TWPDataModel>(model);
    }

    @Override
    public void broadcast(Object mso) {
        if (!(mso instanceof UUIDMessage)) {
            return;
        }
        UUIDMessage message = (UUIDMessage) mso;
        DeployHandler handler = ConfigureLoader.INSTANCE.ini()
                .getSiteHandler().getMessageHandler();

        // Module, name and template come from the stored copy because the UUIDMessage carries only
        // uuid and site.
        TWPDataModel model = (TWPDataModel) handler.load(
                message.getSite(), message.getUuid());
        // A uuid the handler cannot load on this node makes the call do nothing.
        if (model != null)

        {
            // Unlike service, the uuid is passed with a "[0]" prefix and the result is discarded.
            handler
                    .execute(
                            null,
                            "[0]" + message.getUuid(),
                            message.getSite(),
                            model.getModule(),
                            model.getName(),
                            model.getTemplate()
                    );

        }

    }
}
