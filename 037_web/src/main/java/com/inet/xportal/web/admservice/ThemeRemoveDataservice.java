/*
 * Removes a theme by id for the caller's site and reports the removed UUID as JSON. service asks
 * the theme deploy handler to remove the entry. When that returns a non-empty UUID, it sends a
 * cluster message that names this class and carries the UUID and site. broadcast repeats the same
 * removal call from such a message with no servlet context. Unlike the widget services, service
 * never calls broadcast itself, so on this node the removal call runs once.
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

@Named( "themeremove" )
@XPortalDataService( description = "Theme service", roles = "$firm_admin", systemLog = true )
@XPortalPageRequest( uri = "system/theme/remove", result = "json-xstream", transaction = true )
public class ThemeRemoveDataservice extends DataServiceMarker implements BroadcastInvoke
{
	@Override
	protected WebDataService service( final AbstractBaseAction action, final Map<String, Object> parameters )
			throws WebOSBOException
	{
		final UUIDModel model = action.getModel( UUIDModel.class );
		// The handler returns the UUID it acted on; an empty or null result means nothing was
		// removed and leads to the exception below.
		final String uuid = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler()
				.execute( action.getServletContext(), action.getSiteID(), model.getId(), null, null );

		if( StringUtils.hasLength( uuid ) )
		{
			MessageBroadcaster.INSTANCE
			.broadcast( new ClusterMessage<>( ThemeRemoveDataservice.class, new UUIDMessage( uuid, action.getSiteID() ) ) );

			return new ObjectWebDataservice<IdentityDTO>( new IdentityDTO( uuid ) );
		}

		throw new WebOSBOException( "Could not delete this theme with invalidate UUIDModel." );
	}

	@Override
	protected JSONObject systemLogBuilder( final Object object )
	{
		// A non-null result such as the IdentityDTO is logged as its JSON form; null falls back to
		// the superclass builder.
		return object != null ? JSONObject.fromObject( object ) : super.systemLogBuilder( object );
	}

	@Override
	public void broadcast( final Object message )
	{
		if( message instanceof UUIDMessage )
		{
			final UUIDMessage uuidMessage = (UUIDMessage) message;
			ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler()
					.execute( null, uuidMessage.getSite(), uuidMessage.getUuid(), null, null );
		}
	}
}
