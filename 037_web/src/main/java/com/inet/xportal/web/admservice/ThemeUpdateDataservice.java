/*
 * Updates an existing theme's template and publishes the change to the caller's site and to the
 * cluster. service requires a UUID on the posted model. It stamps the module as modified,
 * redeploys through the theme handler, sets the cache version and returns the refreshed entry from
 * the CSS cache. broadcast takes the UUID and site from a message, reloads the stored model and
 * redeploys it with the UUID prefixed by "[0]", again setting the cache version.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.CSSManager;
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
import com.inet.xportal.web.model.TWPDataModel;

import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named( "themeupdate" )
@XPortalDataService( description = "Theme update service", roles = "$firm_admin", systemLog = true )
@XPortalPageRequest( uri = "system/theme/update", result = "json-xstream", transaction = true )
public class ThemeUpdateDataservice extends DataServiceMarker implements BroadcastInvoke
{
	@Override
	protected WebDataService service( final AbstractBaseAction action, final Map<String, Object> parameters )
			throws WebOSBOException
	{
		final TWPDataModel model = action.getModel( TWPDataModel.class );
		// A blank module is replaced by the fixed "_##" value, so setModified and execute always
		// receive one.
		if( !StringUtils.hasLength( model.getModule() ) )
		{
			model.setModule( "_##" );
		}

		final DeployHandler deployHandler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler();
		// Without a UUID there is nothing to update, so control skips to the exception at the end.
		if( StringUtils.hasLength( model.getUuid() ) )
		{
			// The modified stamp is set before execute and stays set even when execute returns no
			// UUID.
			deployHandler.setModified( model.getModule(), System.currentTimeMillis() );
			// The name keeps the leading "/" that create gives it.
			final String uuid = deployHandler.execute( action.getServletContext(), model.getUuid(), action.getSiteID(), model.getModule(),
					model.getName().startsWith( "/" ) ? model.getName() : "/" + model.getName(), model.getTemplate() );

			if( StringUtils.hasLength( uuid ) )
			{
				// The cache version is set to the current time only after a successful deploy,
				// before the cluster message goes out.
				WebContext.INSTANCE.cache().setVersion( System.currentTimeMillis() );

				MessageBroadcaster.INSTANCE
				.broadcast( new ClusterMessage<>( ThemeUpdateDataservice.class, new UUIDMessage( uuid, action.getSiteID() ) ) );

				return new ObjectWebDataservice<>( CSSManager.INSTANCE.cache( false ).getItem( uuid ) );
			}
		}

		throw new WebOSBOException( "Could not update this theme with invalidate ThemeDataModel." );
	}

	@Override
	protected JSONObject systemLogBuilder( final Object object )
	{
		return object != null ? JSONObject.fromObject( object ) : super.systemLogBuilder( object );
	}

	@Override
	public void broadcast( final Object message )
	{
		if( message instanceof UUIDMessage )
		{
			final UUIDMessage uuidMessage = (UUIDMessage) message;
			final DeployHandler deployHandler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getThemeHandler();
			// No deploy happens when the handler loads nothing for this site and UUID; the name is
			// passed as stored, without the "/" check that service applies.
			final TWPDataModel model = (TWPDataModel) deployHandler.load( uuidMessage.getSite(), uuidMessage.getUuid() );
			if( model != null )
			{
				WebContext.INSTANCE.cache().setVersion( System.currentTimeMillis() );
				deployHandler
				.execute( null, "[0]" + uuidMessage.getUuid(), uuidMessage.getSite(),
						model.getModule(), model.getName(), model.getTemplate() );
			}
		}
	}
}
