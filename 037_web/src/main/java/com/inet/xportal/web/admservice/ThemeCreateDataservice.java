/*
 * Stores a new theme style sheet through the site's theme deploy handler, built from a posted
 * TWPDataModel. The module defaults to "_##" when empty, the name is required, and the name always
 * starts with "/". When the handler returns a uuid, the WebContext cache version is set to the
 * current time, a ClusterMessage with a UUIDMessage goes to MessageBroadcaster, and the cached CSS
 * item is returned. broadcast(Object) reloads the model for such a message and stores it again.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.CSSItemDTO;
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

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Creates a cascading style sheet (theme).
 *
 */
@Named("themecreate")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Theme service")
@XPortalPageRequest(uri = "system/theme/create", transaction = true, result = "json-xstream")
public class ThemeCreateDataservice extends DataServiceMarker implements BroadcastInvoke {

    public ThemeCreateDataservice() {
        super();
    }

    @Override
    protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> requestParamsMap)
            throws WebOSBOException {
        TWPDataModel model = baseAction.getModel(TWPDataModel.class);
        if (!StringUtils.hasLength(model.getModule())) {
            model.setModule("_##");
        }
        // Only a null name is refused; an empty name passes and becomes "/".
        if (model.getName() == null) {
            throw new WebOSBOException("Could not save this theme without a theme name.");
        }
        DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler();
        // The uuid argument is null because this creates a theme. A name such as "dark.css" is
        // stored as "/dark.css", while "/dark.css" is kept as is.
        String up_uuid = dh.execute(baseAction.getServletContext(), null, baseAction.getSiteID(), model.getModule(),
                model.getName().startsWith("/") ? model.getName() : "/" + model.getName(), model.getTemplate());
        if (StringUtils.hasLength(up_uuid)) {
			// The cache version is moved to the current time only after a successful store.
			WebContext.INSTANCE.cache().setVersion(System.currentTimeMillis());
			UUIDMessage uuidMessage = new UUIDMessage(up_uuid, baseAction.getSiteID());
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>(ThemeCreateDataservice.class, uuidMessage));
            // The CSS cache lookup uses the uuid returned by the handler.
            return new ObjectWebDataservice<CSSItemDTO>(CSSManager.INSTANCE.cache(false).getItem(up_uuid));
        } else {
            // An empty result from the handler is reported as a failure, and nothing is announced.
            throw new WebOSBOException("Could not save this theme with invalidate TWPDataModel.");
        }
    }

    @Override
    protected JSONObject systemLogBuilder(Object dataservice) {
        return dataservice != null ? JSONObject.fromObject(dataservice) : super.systemLogBuilder(dataservice);
    }

	@Override
	public void broadcast(Object message) {
		if (message instanceof UUIDMessage) {
			UUIDMessage uuidMessage = (UUIDMessage) message;
	        DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler();
	        // If the handler has no model for the message's site and uuid, nothing happens.
	        TWPDataModel model = (TWPDataModel) dh.load(uuidMessage.getSite(), uuidMessage.getUuid());
			if (model != null) {
				WebContext.INSTANCE.cache().setVersion(System.currentTimeMillis());
				// The version is bumped before re-executing, with a "[0]"-prefixed uuid and the
				// same name normalisation as the request path; the returned uuid is not used.
				dh.execute(null, "[0]" + uuidMessage.getUuid(), uuidMessage.getSite(), model.getModule(),
						model.getName().startsWith("/") ? model.getName() : "/" + model.getName(), model.getTemplate());
			}// NOSONAR
        }
	}
}
