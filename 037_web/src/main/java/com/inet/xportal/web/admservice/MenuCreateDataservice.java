/*
 * Creates a menu for the caller's site and shares the new menu with the cluster. service
 * normalises the submitted TWPDataModel and passes it to the site's menu DeployHandler. When that
 * returns a UUID, it broadcasts a UUIDMessage naming this class and answers with the cached
 * MenuDTO for that UUID. broadcast replays the same handler call from a UUIDMessage: it reloads
 * the stored model by site and UUID instead of reading a request.
 */
package com.inet.xportal.web.admservice;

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

@Named("menucreate")
@XPortalDataService(roles = "$firm_admin", description = "Menu create service")
@XPortalPageRequest(uri = "system/menu/create", transaction = true, result = "json-xstream")
public class MenuCreateDataservice extends DataServiceMarker implements
		BroadcastInvoke {

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		// A missing model skips straight to the exception at the end, so callers always get either
		// a menu or a WebOSBOException.
		TWPDataModel model = action.getModel(TWPDataModel.class);
		if (model != null) {
			DeployHandler menuHandler = ConfigureLoader.INSTANCE.ini()
					.getSiteHandler().getMenuHandler();
			// The menu name is given a leading slash if it lacks one: "home" becomes "/home",
			// while "/home" passes through unchanged. The UUID argument is null here, unlike the
			// replay in broadcast.
			String _uuid = menuHandler.execute(action.getServletContext(),
					null, action.getSiteID(), model.getModule(), model.getName()
							.startsWith("/") ? model.getName() : "/" + model.getName(),
					model.getTemplate());
			// An empty or null UUID from the handler counts as failure and falls through to the
			// exception.
			if (StringUtils.hasLength(_uuid)) {
				MessageBroadcaster.INSTANCE
						.broadcast(new ClusterMessage<>(
								MenuCreateDataservice.class, new UUIDMessage(
										_uuid, action.getSiteID())));
				// The response is read back from MenuManager's cache by the returned UUID rather
				// than built from the request model.
				return new ObjectWebDataservice<>(MenuManager.INSTANCE
						.cache().getItem(_uuid));
			}
		}
		throw new WebOSBOException(
				"Could not save this menu with invalidate TWPDataModel.");
	}

	@Override
	public void broadcast(Object message) {
		if (message instanceof UUIDMessage) {
			UUIDMessage _um = (UUIDMessage) message;
			DeployHandler menuHandler = ConfigureLoader.INSTANCE.ini()
					.getSiteHandler().getMenuHandler();
			// The model comes from the handler's stored copy, not from a request, since the
			// message carries only a UUID and a site.
			TWPDataModel model = (TWPDataModel) menuHandler.load(_um.getSite(),
					_um.getUuid());
			// Nothing happens when the load returns null. The call passes a null servlet context
			// and the UUID prefixed with "[0]", and applies the same leading-slash rule as
			// service.
			if (model != null)
				menuHandler.execute(null, "[0]" + _um.getUuid(),
						_um.getSite(), model.getModule(), model.getName()
								.startsWith("/") ? model.getName()
								: "/" + model.getName(),
						model.getTemplate());
		}
	}

}
