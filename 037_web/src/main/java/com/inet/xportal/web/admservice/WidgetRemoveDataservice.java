/*
 * Removes a widget by id, then cleans up page relationships on this node and across the cluster.
 * service asks the widget handler to remove the entry for the request's site. On a non-empty UUID
 * it sends a cluster message, then calls broadcast locally and returns the UUID as an IdentityDTO.
 * broadcast repeats the removal call with no servlet context, then has the handler update
 * relationships against the page handler. On this node the removal call therefore runs twice.
 */
package com.inet.xportal.web.admservice;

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

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named( "widgetremove" )
@XPortalDataService( description = "Widget service", roles = "$firm_admin", systemLog = true )
@XPortalPageRequest( uri = "system/widget/remove", result = "json-xstream", transaction = true )
public class WidgetRemoveDataservice extends DataServiceMarker implements BroadcastInvoke
{
	@Override
	protected WebDataService service( final AbstractBaseAction action, final Map<String, Object> parameters )
			throws WebOSBOException
	{
		final UUIDModel model = action.getModel( UUIDModel.class );
		// An empty or null UUID from the handler means nothing was removed and leads to the
		// exception below.
		final String uuid = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler()
				.execute( action.getServletContext(), action.getSiteID(), model.getId(), null, null );

		if( StringUtils.hasLength( uuid ) )
		{
			final UUIDMessage uuidMessage = new UUIDMessage( uuid, action.getSiteID() );
			MessageBroadcaster.INSTANCE
			.broadcast( new ClusterMessage<>( WidgetRemoveDataservice.class, uuidMessage ) );

			broadcast( uuidMessage );
			return new ObjectWebDataservice<IdentityDTO>( new IdentityDTO( uuid ) );
		}

		throw new WebOSBOException( "Could not delete this widget with invalidate UUIDModel." );
	}

	@Override
	protected JSONObject systemLogBuilder( final Object object )
	{
		// A non-null result is logged as its JSON form; null falls back to the superclass builder.
		return object != null ? JSONObject.fromObject( object ) : super.systemLogBuilder( object );
	}

	@Override
	public void broadcast( final Object message )
	{
		if( message instanceof UUIDMessage )
		{
			final UUIDMessage uuidMessage = (UUIDMessage) message;
			final DeployHandler deployHandler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
			// After this call, relationship is reached through a cast, so the configured widget
			// handler must be a DefaultWidgetDeployHandler or a ClassCastException is thrown.
			deployHandler.execute( null, uuidMessage.getSite(), uuidMessage.getUuid(), null, null );
			((DefaultWidgetDeployHandler) deployHandler).relationship( uuidMessage.getUuid(),
					ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler() );
		}
	}
}
