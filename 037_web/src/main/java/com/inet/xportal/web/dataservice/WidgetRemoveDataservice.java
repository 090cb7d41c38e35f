/*
 * Deletes the widget named by the id in the request's UUIDModel. The widget handler's
 * three-argument execute removes it and returns its UUID. That UUID is broadcast to the other
 * cluster nodes and then handled on this node by broadcast, which runs the removal again without a
 * servlet context and recompiles page metadata through the page handler. The response wraps the
 * UUID in an IdentityDTO.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@XPortalDataService(roles = "$firm_admin", description = "Widget service")
@XPortalPageRequest(uri = "system/widget/remove", result = "json-xstream", transaction = true) @Named("widgetremove")
public class WidgetRemoveDataservice extends DataServiceMarker implements BroadcastInvoke {

	@Override
	protected WebDataService service(AbstractBaseAction pAction, Map<String, Object> m) throws WebOSBOException {
		UUIDModel model = pAction.getModel(UUIDModel.class);

		DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
		// A null or empty return means nothing was deleted and leads to the exception below.
		String uuid = dh.execute(pAction.getServletContext(), pAction.getSiteID(), model.getId());
		if (StringUtils.hasLength(uuid)) {
			UUIDMessage msg = new UUIDMessage(uuid, pAction.getSiteID());
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<UUIDMessage>("widgetremove", WidgetRemoveDataservice.class, msg));

			// Runs the broadcast steps locally after the cluster send, so this node also performs
			// the removal and the page metadata step.
			broadcast(msg);
			return new ObjectWebDataservice<IdentityDTO>(new IdentityDTO(uuid));
		}
		throw new WebOSBOException("Could not delete this widget with invalidate UUIDModel.");
	}

	@Override
	public void broadcast(Object message) {
		if (message instanceof UUIDMessage) {
			UUIDMessage msg = (UUIDMessage) message;
			DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
			// Repeats execute with a null servlet context, then recompiles page metadata for the
			// UUID. The configured widget handler must be a DefaultWidgetDeployHandler, otherwise
			// the cast throws ClassCastException.
			dh.execute(null, msg.getSite(), msg.getUuid());
			((DefaultWidgetDeployHandler) dh).pageMetaCompile(msg.getUuid(), ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler());
		}
	}

}
