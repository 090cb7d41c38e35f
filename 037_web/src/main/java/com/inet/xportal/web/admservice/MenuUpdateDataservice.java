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

/**
 * Updates an existing menu and shares the change with the cluster. service requires a UUID in the
 * submitted TWPDataModel and passes the model to the site's menu DeployHandler. On success it
 * rebuilds the menu by name, broadcasts a "menuupdate" UUIDMessage and returns the refreshed cache
 * entry. broadcast reloads the stored model for the received UUID, reruns the handler with a
 * "[0]"-prefixed UUID and a null context, and rebuilds the menu when that call succeeds.
 */
@Named("menuupdate")
@XPortalDataService(roles = "$firm_admin", description = "Menu update service")
@XPortalPageRequest(uri = "system/menu/update", transaction = true, result = "json-xstream")
public class MenuUpdateDataservice extends DataServiceMarker implements
		BroadcastInvoke {

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		TWPDataModel model = action.getModel(TWPDataModel.class);
		// An empty or null module is replaced with "_##" before the handler sees it, so the
		// handler always receives a non-empty module.
		if (!StringUtils.hasLength(model.getModule()))
			model.setModule("_##");
		DeployHandler menuHandler = ConfigureLoader.INSTANCE.ini()
				.getSiteHandler().getMenuHandler();
		// Without a UUID no handler call is made and the request ends in the exception. Unlike
		// create, the name is passed exactly as submitted, with no leading slash added.
		if (StringUtils.hasLength(model.getUuid())) {
			String _uuid = menuHandler
					.execute(action.getServletContext(), model.getUuid(),
							action.getSiteID(), model.getModule(), model.getName(),
							model.getTemplate());
			if (StringUtils.hasLength(_uuid)) {
				// menuRebuild runs before the broadcast and before the cache read, so the returned
				// item reflects the rebuild on this node.
				MenuManager.INSTANCE.menuRebuild(model.getName());
				UUIDMessage um = new UUIDMessage(_uuid, action.getSiteID());
				MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(
						"menuupdate", MenuUpdateDataservice.class, um));
				return new ObjectWebDataservice<>(MenuManager.INSTANCE
						.cache().getItem(_uuid));
			}
		}
		throw new WebOSBOException(
				"Could not update this menu with invalidate TWPDataModel.");
	}

	@Override
	public void broadcast(Object message) {
		if (message instanceof UUIDMessage) {
			UUIDMessage _um = (UUIDMessage) message;
			DeployHandler menuHandler = ConfigureLoader.INSTANCE.ini()
					.getSiteHandler().getMenuHandler();
			// The message carries only a UUID and a site, so the module, name and template are
			// taken from the handler's stored copy.
			TWPDataModel model = (TWPDataModel) menuHandler.load(_um.getSite(),
					_um.getUuid());
			if (model != null) {
				String nm = menuHandler.execute(null, "[0]" + _um.getUuid(),
						_um.getSite(), model.getModule(), model.getName(),
						model.getTemplate());
				// A successful handler call is the only path that leads to menuRebuild. A null
				// model or an empty result leaves this node's menu untouched.
				if (StringUtils.hasLength(nm)) {
					MenuManager.INSTANCE.menuRebuild(model.getName());
				}
			}
		}
	}

}
