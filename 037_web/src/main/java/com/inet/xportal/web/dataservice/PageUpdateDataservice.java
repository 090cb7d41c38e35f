/*
 * Updates an existing page template from an admin request, then notifies local listeners and other
 * cluster nodes. service() compiles the submitted template first and passes it to the site's page
 * DeployHandler only if compilation succeeds. A non-empty uuid returned by the handler triggers a
 * PageUpdateMessage through the injected PushEventBO, forces the action to refresh, and broadcasts
 * a UUIDMessage inside a ClusterMessage. broadcast() is the receiving side: it reloads the saved
 * model by site and uuid through the same handler, re-executes it, flags the WebContext cache for
 * action injection and pushes the same kind of message.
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

/**
 * Page Update Dataservice
 * 
 */
@Named("pageupdate")
@XPortalDataService(roles = "$firm_admin", description = "Page update service")
@XPortalPageRequest(uri = "system/page/update", transaction = true, xssLevel = -1, result = "json-xstream")
public class PageUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger LOG = LoggerFactory.getLogger(PageUpdateDataservice.class);

    /**
     * Push-event service shared by the request path and the broadcast receiver, so a page change
     * is announced on every node that applies it.
     */
    @Inject
    private PushEventBO eventBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        TWPDataModel pageModel = action.getModel(TWPDataModel.class);
        // A missing module is replaced by the fixed value "_##" before compiling, deploying and
        // messaging, so every later step receives a non-empty module.
        if (!StringUtils.hasLength(pageModel.getModule())) {
            pageModel.setModule("_##");
        }

        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler();
        // Only updates are handled here: a model without a uuid skips the whole block and ends in
        // the exception at the bottom.
        if (StringUtils.hasLength(pageModel.getUuid())) {
            LOG.debug("page compiling {}", pageModel.getTemplate());
            TempleteCompiler compiler = new TempleteCompiler();
            // The compiler receives the site looked up in SiteManager by the action's site id,
            // together with the servlet context, and returns error text that is empty when the
            // template compiles.
            String validateErr = compiler.pageCompile(pageModel.getModule(), pageModel.getName(),
                    SiteManager.INSTANCE.cache().getItem(action.getSiteID()), action.getServletContext(),
                    pageModel.getTemplate());
            // Returning at this point means a template that fails to compile never reaches the
            // handler, so nothing is deployed, pushed or broadcast for it.
            if (StringUtils.hasLength(validateErr)) { // 编译失败
                LOG.warn("error message: {} ", validateErr);
                return new ObjectWebDataservice<PageDTO>(PageManager.INSTANCE.cache().getItem("ERROR:" + validateErr));
            }

            LOG.debug("Page updating...");
            // The handler returns the uuid of the deployed page. A null or empty result skips the
            // push event, the refresh and the cluster broadcast.
            String uuid = handler.execute(action.getServletContext(), pageModel.getUuid(), action.getSiteID(),
                    pageModel.getModule(), pageModel.getName(), pageModel.getTemplate());

            if (StringUtils.hasLength(uuid)) {

                /** 发送更新code 和push 事件 **/
                PageUpdateMessage pushMessage = new PageUpdateMessage();
                pushMessage.setUuid(uuid);
                // The push message takes its site from the submitted model, while the cluster
                // message below uses the action's site id.
                pushMessage.setSite(pageModel.getSite());
                pushMessage.setName(pageModel.getName());
                pushMessage.setModule(pageModel.getModule());
                eventBO.message(pushMessage);

                LOG.debug("Action refresh forced");
                // Sets the refresh flag on the action only after a successful deploy.
                action.setRefreshAction(true);

                UUIDMessage uuidMessage = new UUIDMessage(uuid, action.getSiteID());
                // Other nodes receive this message through broadcast() below and redeploy the page
                // from their own handler.
                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>(PageUpdateDataservice.class, uuidMessage));
            }
            return new ObjectWebDataservice<PageDTO>(PageManager.INSTANCE.cache().getItem(uuid));
        }
        throw new WebOSBOException("Could not update this page with invalidate TWPDataModel.");
    }

    @Override
    public void broadcast(Object message) {
        if (message instanceof UUIDMessage) {
            UUIDMessage uuidMessage = (UUIDMessage) message;
            DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler();
            // load yields null when the handler has nothing for this site and uuid; the message is
            // then ignored.
            TWPDataModel pageModel = (TWPDataModel) handler.load(uuidMessage.getSite(), uuidMessage.getUuid());
            if (pageModel != null) {
                // The receiving node runs outside any request, so the servlet context is null, and
                // the uuid is passed with "[0]" prepended.
                String uuid = handler.execute(null, "[0]" + uuidMessage.getUuid(), uuidMessage.getSite(), pageModel.getModule(),
                        pageModel.getName(), pageModel.getTemplate());
                if (StringUtils.hasLength(uuid)) {
                    // Set only when the redeploy returned a uuid, just before the push event for
                    // that uuid.
                    WebContext.INSTANCE.cache().setInjectAction(true);

                    /** 发送更新code 和push 事件 **/
                    PageUpdateMessage pushMessage = new PageUpdateMessage();
                    pushMessage.setUuid(uuid);
                    pushMessage.setSite(pageModel.getSite());
                    pushMessage.setName(pageModel.getName());
                    pushMessage.setModule(pageModel.getModule());
                    eventBO.message(pushMessage);
                }
            }
        }
    }

}
