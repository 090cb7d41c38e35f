/*
 * Creates a page in two steps: the template is compiled first, and only a clean compile is saved
 * through the site's page handler. A successful save pushes a PageUpdateMessage through the
 * injected PushEventBO, flags the action for refresh and broadcasts the uuid and site to the
 * cluster. In broadcast, the receiving node loads the saved model and replays the save with a
 * "[0]"-prefixed uuid. If that succeeds, it sets the shared injectAction flag and pushes the same
 * kind of event. The response is the page cached under the returned uuid.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.message.PageUpdateMessage;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.velocity.compile.TempleteCompiler;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("pagecreate")
@XPortalDataService(roles = "$firm_admin", description = "Page service")
@XPortalPageRequest(uri = "system/page/create", transaction = true, result = "json-xstream")
public class PageCreateDataservice extends DataServiceMarker implements BroadcastInvoke {
    private static final Logger LOG = LoggerFactory.getLogger(PageCreateDataservice.class);
    /**
     * Used by both service and broadcast to push page-change events.
     */
    @Inject
    private PushEventBO eventBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {

        TWPDataModel model = action.getModel(TWPDataModel.class);
        if (!StringUtils.hasLength(model.getModule())) {
            // Placeholder module used for both compiling and saving when none is given.
            model.setModule("_##");
        }
        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler();
        LOG.debug("page compiling...");
        // A non-empty return is compile error text. Checking it before saving keeps templates that
        // fail to compile out of the handler.
        String msg = new TempleteCompiler().pageCompile(model.getModule(),
                model.getName(),
                SiteManager.INSTANCE.cache().getItem(action.getSiteID()),
                action.getServletContext(),
                model.getTemplate());
        if (StringUtils.hasLength(msg)) {
            LOG.debug("error message: " + msg);
            // Returns whatever the page cache holds under "ERROR:" plus the message; nothing is
            // saved or broadcast.
            return new ObjectWebDataservice<PageDTO>(PageManager.INSTANCE.cache().getItem("ERROR:" + msg));
        }
        LOG.debug("page saving...");
        // The uuid slot is null here, which marks a new page. The name is given a leading slash
        // when missing, so "home" becomes "/home" and "/home" stays as it is.
        String uuid = handler.execute(
                action.getServletContext(),
                null,
                action.getSiteID(),
                model.getModule(),
                model.getName().startsWith("/") ? model.getName() : "/" + model.getName(),
                model.getTemplate()
        );
        if (StringUtils.hasLength(uuid)) {
            PageUpdateMessage message = new PageUpdateMessage();
            message.setUuid(uuid);
            message.setSite(action.getSiteID());
            // The event carries the name as submitted, without the leading slash added for the
            // save.
            message.setName(model.getName());
            message.setModule(model.getModule());
            eventBO.message(message);
            LOG.debug("page saved: " + uuid);
            // Set only after a successful save.
            action.setRefreshAction(true);

            UUIDMessage mso = new UUIDMessage(uuid, action.getSiteID());
            // Unlike the message services, no name string is passed to ClusterMessage here.
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>(PageCreateDataservice.class, mso));

            LOG.debug("page process completed.");
        }

        // Looked up even when uuid is empty, in which case the result depends on what the cache
        // returns for that key.
        return new ObjectWebDataservice<PageDTO>(PageManager.INSTANCE.cache().getItem(uuid));
    }

    @Override
    public void broadcast(Object mso) {
        if (!(mso instanceof UUIDMessage)) {
            return;
        }
        UUIDMessage message = (UUIDMessage) mso;
        DeployHandler handler = ConfigureLoader.INSTANCE.ini()
                .getSiteHandler().getPageHandler();

        // The full page definition is reloaded because the UUIDMessage carries only uuid and site.
        TWPDataModel model = (TWPDataModel) handler.load(
                message.getSite(), message.getUuid());
        if (model != null)

        {
            // Site comes from the loaded model rather than from the message, and the name gets the
            // same slash normalization as in service.
            String uuid = handler
                    .execute(
                            null,
                            "[0]" + message.getUuid(),
                            model.getSite(),
                            model.getModule(),
                            model.getName().startsWith("/") ? model.getName() : "/" + model.getName(),
                            model.getTemplate()
                    );
            if (StringUtils.hasLength(uuid)) {
                // Set on the shared WebContext cache only on the receiving node, and only after a
                // successful replay.
                WebContext.INSTANCE.cache().setInjectAction(true);
                PageUpdateMessage pageMessage = new PageUpdateMessage();
                pageMessage.setUuid(uuid);
                pageMessage.setSite(model.getSite());
                pageMessage.setName(model.getName());
                pageMessage.setModule(model.getModule());
                eventBO.message(pageMessage);


            }
        }

    }
}
