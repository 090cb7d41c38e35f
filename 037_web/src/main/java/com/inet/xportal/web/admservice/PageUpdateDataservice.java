/*
 * Saves a page template posted as a TWPDataModel. The template is compiled first; only if
 * compilation reports no error does the page deploy handler store it. A successful store is
 * announced in three ways: a PageUpdateMessage through PushEventBO, a forced action refresh, and a
 * ClusterMessage holding a UUIDMessage. broadcast(Object) replays a UUIDMessage by loading the
 * stored model through the handler and executing it again, then pushing the same event. A model
 * without a uuid is refused.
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
 * Save(update) the XPortal page.
 *
 */
@Named("pageupdate")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Page update service")
@XPortalPageRequest(uri = "system/page/update", transaction = true, xssLevel = -1, result = "json-xstream")
public class PageUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

    private static final Logger LOG = LoggerFactory.getLogger(PageUpdateDataservice.class);

    /**
     * Used on both the request path and the broadcast path to push page update events.
     */
    @Inject
    private PushEventBO eventBO;

    public PageUpdateDataservice() {
        super();
    }

    @Override
    protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> requestParamsMap)
            throws WebOSBOException {
        TWPDataModel model = baseAction.getModel(TWPDataModel.class);
        // An empty module is replaced by the fallback value "_##" before compiling and storing, so
        // later steps never see an empty module.
        if (!StringUtils.hasLength(model.getModule())) {
            model.setModule("_##");
        }
        DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler();
        // A uuid is required; without one the request ends in the exception at the bottom.
        if (StringUtils.hasLength(model.getUuid())) {
            LOG.debug("page compiling {}", model.getTemplate());
            TempleteCompiler at = new TempleteCompiler();
            // The compiler receives the module, page name, this site's cached item, the servlet
            // context and the raw template text; a non-empty return value is treated as an error
            // message.
            String result = at.pageCompile(model.getModule(), model.getName(), SiteManager.INSTANCE.cache().getItem(
                    baseAction.getSiteID()), baseAction.getServletContext(), model.getTemplate());
            if (StringUtils.hasLength(result)) {
                LOG.warn("error message: {} ", result);
                // On a compile failure nothing is stored or announced; the response is whatever
                // PageManager holds under the key "ERROR:" plus the message.
                return new ObjectWebDataservice<>(PageManager.INSTANCE.getItem("ERROR:" + result));
            } else {
                LOG.debug("Page updating...");
                // The module's modified time is stamped before the handler stores the page.
                dh.setModified(model.getModule(), System.currentTimeMillis());
                String up_uuid = dh.execute(baseAction.getServletContext(), model.getUuid(), baseAction.getSiteID(),
                        model.getModule(), model.getName(), model.getTemplate());
                // An empty returned uuid skips every announcement, but the lookup below still
                // runs.
                if (StringUtils.hasLength(up_uuid)) {
                    PageUpdateMessage msg = new PageUpdateMessage();
                    msg.setUuid(up_uuid);
                    // The pushed event takes its site from the model, while the cluster message
                    // below uses the action's site.
                    msg.setSite(model.getSite());
                    msg.setName(model.getName());
                    msg.setModule(model.getModule());
                    eventBO.message(msg);
                    LOG.debug("Action refresh forced");
                    baseAction.setRefreshAction(true);
                    UUIDMessage uuidMessage = new UUIDMessage(up_uuid, baseAction.getSiteID());
                    MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>(PageUpdateDataservice.class,
                            uuidMessage));
                }
                // The response is the cached page for the returned uuid, looked up even when the
                // handler returned nothing.
                return new ObjectWebDataservice<>(PageManager.INSTANCE.getItem(up_uuid));
            }
        } else {
            throw new WebOSBOException("Could not update this page with invalidate TWPDataModel.");
        }
    }

    @Override
    protected JSONObject systemLogBuilder(Object dataservice) {
        // The system log records the JSON form of the returned data service; null defers to the
        // parent.
        return dataservice != null ? JSONObject.fromObject(dataservice) : super.systemLogBuilder(dataservice);
    }

	@Override
	public void broadcast(Object message) {
		if (message instanceof UUIDMessage) {
			UUIDMessage uuidMessage = (UUIDMessage) message;
	        DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler();
	        // The model is reloaded from the handler by site and uuid; if nothing is found, the
	        // message is dropped silently.
	        TWPDataModel model = (TWPDataModel) dh.load(uuidMessage.getSite(), uuidMessage.getUuid());
	        if (model != null) {
	            // Unlike the request path, the uuid is passed with a "[0]" prefix, and the servlet
	            // context is null.
	            String up_uuid = dh.execute(null, "[0]" + uuidMessage.getUuid(), uuidMessage.getSite(),
	                    model.getModule(), model.getName(), model.getTemplate());
	            if (StringUtils.hasLength(up_uuid)) {
	    			// The inject-action flag stands in for the refresh flag set on the request
	    			// path.
	    			WebContext.INSTANCE.cache().setInjectAction(true);
	                PageUpdateMessage msg = new PageUpdateMessage();
	                msg.setUuid(up_uuid);
	                msg.setSite(model.getSite());
	                msg.setName(model.getName());
	                msg.setModule(model.getModule());
	                eventBO.message(msg);
	            }
	        }
		}
	}
}
