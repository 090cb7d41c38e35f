/*
 * Creates a widget from a submitted template for the caller's site. The template is compiled
 * first, and a compile error ends the request early with the cache entry looked up under the error
 * text. On success the widget handler deploys the template and returns a UUID. That UUID is sent
 * to the other cluster nodes as a UUIDMessage and then replayed on this node through broadcast.
 * broadcast reloads the stored widget by site and UUID and deploys it again without a servlet
 * context.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.velocity.compile.TempleteCompiler;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@XPortalDataService(roles = "$firm_admin", description = "Widgets service")
@XPortalPageRequest(uri = "system/widget/create", result = "json-xstream", transaction = true) @Named("widgetcreate")
public class WidgetCreateDataservice extends DataServiceMarker implements BroadcastInvoke {

	@Override
	protected WebDataService service(AbstractBaseAction pAction, Map<String, Object> m) throws WebOSBOException {

		TWPDataModel fm = pAction.getModel(TWPDataModel.class);

		// An empty module and an empty site get defaults before compile and deploy: the module
		// gets the fixed placeholder value, the site gets the requesting action's site.
		if (!StringUtils.hasLength(fm.getModule())) {
			fm.setModule("_##");
		}
		if (!StringUtils.hasLength(fm.getSite())) {
			fm.setSite(pAction.getSiteID());
		}
		// Compile widget template error
		DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
		// Compiles against the SiteManager entry for the action's site; any non-empty return is
		// treated as the error message.
		String compilerr = new TempleteCompiler().widgetCompile(fm.getName(), SiteManager.INSTANCE.cache().getItem(pAction.getSiteID()), fm.getTemplate());
		if (StringUtils.hasLength(compilerr)) {
			// 如果编译错误对象把错误信息回传模版回传到前端
			return new ObjectWebDataservice<TileDTO>(WidgetManager.INSTANCE.cache().getItem("ERROR:" + compilerr));
		}

		// Deploys with a null second argument. The name always reaches the handler with a leading
		// slash: "banner" becomes "/banner", and "/banner" is kept. The name must not be null
		// here, since startsWith is called on it.
		String uuid = dh.execute(pAction.getServletContext(), null, pAction.getSiteID(), fm.getModule(), fm.getName().startsWith("/") ? fm.getName() : ("/" + fm.getName()), fm.getTemplate());
		if (StringUtils.hasLength(uuid)) {
			UUIDMessage msg = new UUIDMessage(uuid, pAction.getSiteID());
			// The cluster message carries only the UUID and site, so each node rebuilds the widget
			// from storage in broadcast.
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>("widgetcreate", WidgetCreateDataservice.class, msg));

			broadcast(msg);
			return new ObjectWebDataservice<TileDTO>(WidgetManager.INSTANCE.cache().getItem(uuid));
		}
		// Reached only when the handler returns a null or empty UUID.
		throw new WebOSBOException("Could not save this widget with invalidate WidgetDataModel.");
	}

	@Override
	public void broadcast(Object message) {
		// Messages of any other type are ignored.
		if (message instanceof UUIDMessage) {
			UUIDMessage msg = (UUIDMessage) message;
			DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
			TWPDataModel fm = (TWPDataModel) dh.load(msg.getSite(), msg.getUuid());
			if (null != fm) {
				// Uses the same name normalization as service, but with a null servlet context and
				// "[0]" prefixed to the UUID as the second argument. A widget that load cannot
				// find is skipped.
				dh.execute(null, "[0]" + msg.getUuid(), msg.getSite(), fm.getModule(), fm.getName().startsWith("/") ? fm.getName() : ("/" + fm.getName()), fm.getTemplate());
			}
		}
	}
}
