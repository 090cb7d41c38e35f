package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MenuManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.MenuDTO;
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
 * Deletes a menu by its cached UUID and shares the removal with the cluster. service looks the
 * menu up in MenuManager's cache and asks the site's menu DeployHandler to remove it. On a
 * non-empty result it calls menuReject with the menu's name, broadcasts a "menuremove" UUIDMessage
 * and returns the UUID as an IdentityDTO. broadcast repeats the handler call and the menuReject
 * step for a received UUIDMessage, but without a servlet context.
 */
@Named("menuremove")
@XPortalDataService(roles = "$firm_admin", description = "Menu remove service")
@XPortalPageRequest(uri = "system/menu/remove", transaction = true, result = "json-xstream")
public class MenuRemoveDataservice extends DataServiceMarker implements
		BroadcastInvoke {

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		UUIDModel model = action.getModel(UUIDModel.class);
		DeployHandler menuHandler = ConfigureLoader.INSTANCE.ini()
				.getSiteHandler().getMenuHandler();
		// A null model and an id unknown to the cache both yield null here, which leads to the
		// exception below.
		MenuDTO m = model == null ? null : MenuManager.INSTANCE.cache().getItem(model.getId());
		if (m != null) {
			// The name is read from the cache entry before the handler runs, and that value is
			// what menuReject receives.
			String name = m.getName();
			// This is the five-argument form of execute: site, then menu id, and null for the last
			// two slots. The create and update services use a six-argument form instead.
			String _uuid = menuHandler.execute(action.getServletContext(),
					action.getSiteID(), model.getId(), null, null);
			// An empty or null result means the handler did nothing, so the cache is left alone
			// and the exception is thrown.
			if (StringUtils.hasLength(_uuid)) {
				MenuManager.INSTANCE.menuReject(name);
				UUIDMessage um = new UUIDMessage(_uuid, action.getSiteID());
				MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(
						"menuremove", MenuRemoveDataservice.class, um));
				return new ObjectWebDataservice<IdentityDTO>(new IdentityDTO(
						_uuid));
			}
		}
		throw new WebOSBOException(
				"Could not delete this menu with invalidate UUIDModel.");
	}

	@Override
	public void broadcast(Object message) {
		if (message instanceof UUIDMessage) {
			UUIDMessage _um = (UUIDMessage) message;
			DeployHandler menuHandler = ConfigureLoader.INSTANCE.ini()
					.getSiteHandler().getMenuHandler();
			// The broadcast does nothing when the UUID is not in the local cache.
			MenuDTO m = MenuManager.INSTANCE.cache().getItem(_um.getUuid());
			if (m != null) {
				String name = m.getName();
				// The handler call matches service's, except that the servlet context is null.
				// menuReject runs only when the handler returns a non-empty value.
				String nm = menuHandler.execute(null, _um.getSite(),
						_um.getUuid(), null, null);
				if (StringUtils.hasLength(nm)) {
					MenuManager.INSTANCE.menuReject(name);
				}
			}
		}
	}

}
