/*
 * Handles the admin request that creates a page. The posted template is compiled first, and the
 * page is saved through the site's page handler only if compilation reports no error. A successful
 * save pushes a PageUpdateMessage through the injected PushEventBO, asks the action to refresh and
 * broadcasts a UUIDMessage so that other nodes repeat the save. The response is the page cache
 * entry for the returned identifier; when compilation fails, it is the entry for "ERROR:" plus the
 * compiler message. broadcast loads the stored model on the receiving node, runs it again and
 * pushes the same kind of page event there.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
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

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class PageCreateDataservice
 */
@Named("pagecreate")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Page service")
@XPortalPageRequest(uri = "system/page/create", transaction = true, result = "json-xstream")
public class PageCreateDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger LOG = LoggerFactory.getLogger(PageCreateDataservice.class);

    /**
     * Injected event service; both the request path and broadcast send PageUpdateMessage events
     * through it.
     */
    @Inject
    private PushEventBO eventBO;

    /*
     * (non-Javadoc)
     * @see
     * com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action,
                                     Map<String, Object> parameters) throws WebOSBOException {
        TWPDataModel model = action.getModel(TWPDataModel.class);
        // A null or empty module is replaced with "_##" before compiling and saving.
        if(!StringUtils.hasLength(model.getModule())){
            model.setModule("_##");
        }
        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler();
        LOG.debug("page compiling...");
        // Compiles the template against the cached site object for the current site ID; a
        // non-empty return string is an error message, while a null or empty one means success.
        String message = new TempleteCompiler().pageCompile(model.getModule(), model.getName(),
          SiteManager.INSTANCE.cache().getItem(action.getSiteID()), action.getServletContext(),
                model.getTemplate());
        if(StringUtils.hasLength(message)){
            LOG.debug("error message: " + message);
            // Compilation errors do not throw; the response is the page cache entry under "ERROR:"
            // followed by the message, and nothing is saved or broadcast.
            return new ObjectWebDataservice<>(PageManager.INSTANCE.getItem("ERROR:" + message));
        }
        LOG.debug("page saving...");
        // Page names are saved with a leading slash: "home" is saved as "/home", while "/home"
        // passes unchanged. Null in the UUID position makes this a new page.
        String site = handler.execute(action.getServletContext(), null, action.getSiteID(),
                model.getModule(), model.getName().startsWith("/") ? model.getName() : "/"+model.getName(),
                model.getTemplate());
        if(StringUtils.hasLength(site)){
            PageUpdateMessage pageMessage = new PageUpdateMessage();
            pageMessage.setUuid(site);
            pageMessage.setSite(action.getSiteID());
            // The event carries the name as posted, without the slash added for the save.
            pageMessage.setName(model.getName());
            pageMessage.setModule(model.getModule());
            eventBO.message(pageMessage);

            LOG.debug("page saved: " + site);
            // The action's refresh flag is set only after a save that returned an identifier.
            action.setRefreshAction(true);

            UUIDMessage msg = new UUIDMessage(site, action.getSiteID());
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(PageCreateDataservice.class, msg));
            LOG.debug("page process completed.");
        }
        // The response is whatever the page cache holds under the identifier returned by the save.
        return new ObjectWebDataservice<>(PageManager.INSTANCE.getItem(site));
    }

    @Override
    protected JSONObject systemLogBuilder(Object result) {
        // A null result falls back to the base log entry; any other result is serialized to JSON.
        return result != null ? JSONObject.fromObject(result) : super.systemLogBuilder(result);
    }

    @Override
    public void broadcast(Object message) {
        if(message instanceof UUIDMessage){
            UUIDMessage msg = (UUIDMessage)message;
            DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler();
            // Only site and UUID travel in the message, so the full model is loaded here; a null
            // load skips the replay.
            TWPDataModel model = (TWPDataModel) handler.load(msg.getSite(), msg.getUuid());
            if(model !=null){
                // The replay uses the site stored in the loaded model, not the one in the message,
                // with a null servlet context, a "[0]"-prefixed UUID and the same leading-slash
                // rule for the name.
                String site = handler.execute(null, "[0]"+msg.getUuid(), model.getSite(),
                  model.getModule(), model.getName().startsWith("/") ? model.getName() : "/"+model.getName(),
                  model.getTemplate());

                if(StringUtils.hasLength(site)){
                    // The receiving node has no action to refresh, so it sets the inject-action
                    // flag on the web context cache instead.
                    WebContext.INSTANCE.cache().setInjectAction(true);
                    PageUpdateMessage pageMessage = new PageUpdateMessage();
                    pageMessage.setUuid(site);
                    pageMessage.setSite(model.getSite());
                    pageMessage.setName(model.getName());
                    pageMessage.setModule(model.getModule());
                    eventBO.message(pageMessage);
                }
            }
        }
    }
}
