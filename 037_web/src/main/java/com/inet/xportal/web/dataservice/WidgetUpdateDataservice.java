/*
 * Updates an existing widget. The request's TWPDataModel must carry a UUID, its template is
 * compiled, and on success the widget handler redeploys it under that UUID. The resulting UUID is
 * sent to the cluster as a UUIDMessage and replayed locally through broadcast. broadcast reloads
 * the stored widget, deploys it again without a servlet context and recompiles page metadata
 * through the page handler. A request without a UUID, or one whose deploy returns no UUID, ends in
 * WebOSBOException.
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
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;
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

@XPortalDataService(roles = "$firm_admin", description = "Widget update service")
@XPortalPageRequest(uri = "system/widget/update", result = "json-xstream", transaction = true) @Named("widgetupdate")
public class WidgetUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

	@Override
	protected WebDataService service(AbstractBaseAction pAction, Map<String, Object> m) throws WebOSBOException {

		TWPDataModel fm = pAction.getModel(TWPDataModel.class);

		// An empty module gets the same placeholder as on create; unlike create, the site field is
		// not defaulted.
		if (!StringUtils.hasLength(fm.getModule())) {
			fm.setModule("_##");
		}

		DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
		// Without a UUID the whole update, including compilation, is skipped and the exception at
		// the end is thrown.
		if (StringUtils.hasLength(fm.getUuid())) {
			// Compile widget template error
			String compilerr = new TempleteCompiler().widgetCompile(fm.getName(), SiteManager.INSTANCE.cache().getItem(pAction.getSiteID()), fm.getTemplate());
			if (StringUtils.hasLength(compilerr)) {
				// 如果编译错误对象把错误信息回传模版回传到前端
				return new ObjectWebDataservice<TileDTO>(WidgetManager.INSTANCE.cache().getItem("ERROR:" + compilerr));
			}

			// Passes the existing UUID as the second argument and the name as given, without
			// adding a leading slash.
			String uuid = dh.execute(pAction.getServletContext(), fm.getUuid(), pAction.getSiteID(), fm.getModule(), fm.getName(), fm.getTemplate());
			if (StringUtils.hasLength(uuid)) {
				UUIDMessage msg = new UUIDMessage(uuid, pAction.getSiteID());
				// This ClusterMessage is built without a name string, unlike the one in the create
				// and remove services.
				MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>(WidgetUpdateDataservice.class, msg));

				broadcast(msg);
				// The response is the cache entry for the returned UUID, read after the local
				// broadcast has run.
				return new ObjectWebDataservice<TileDTO>(WidgetManager.INSTANCE.cache().getItem(uuid));
			}
		}
		throw new WebOSBOException("Could not update this widget with invalidate WidgetDataModel.");
	}

	@Override
	public void broadcast(Object message) {
		if (message instanceof UUIDMessage) {
			UUIDMessage msg = (UUIDMessage) message;
			// The page metadata step below needs this handler to be a DefaultWidgetDeployHandler,
			// otherwise the cast throws ClassCastException.
			DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
			TWPDataModel fm = (TWPDataModel) dh.load(msg.getSite(), msg.getUuid());
			// When load finds nothing, only the redeploy is skipped; page metadata is still
			// recompiled afterwards.
			if (null != fm) {
				// Redeploys with "[0]" prefixed to the UUID and a null servlet context, keeping
				// the stored module, name and template.
				dh.execute(null, "[0]" + msg.getUuid(), msg.getSite(), fm.getModule(), fm.getName(), fm.getTemplate());
			}

			((DefaultWidgetDeployHandler) dh).pageMetaCompile(msg.getUuid(), ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler());
		}

	}
}
