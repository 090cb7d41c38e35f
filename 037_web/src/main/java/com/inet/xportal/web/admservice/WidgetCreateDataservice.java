/*
 * Creates a widget for the caller's site once its template compiles without warnings, then
 * refreshes it locally and across the cluster. service fills in a default module and site,
 * compiles the template against the site's cached entry, and deploys through the widget handler
 * with no UUID. On success it sends a cluster message and calls broadcast on this node too.
 * broadcast reloads the stored model for the message's site and UUID and redeploys it with the
 * UUID prefixed by "[0]". The result returned is the widget cached under the new UUID.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.WidgetManager;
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
import com.inet.xportal.web.velocity.compile.TempleteCompiler;

import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named( "widgetcreate" )
@XPortalDataService( description = "Widgets service", roles = "$firm_admin", systemLog = true )
@XPortalPageRequest( uri = "system/widget/create", result = "json-xstream", transaction = true )
public class WidgetCreateDataservice extends DataServiceMarker implements BroadcastInvoke
{
	@Override
	protected WebDataService service( final AbstractBaseAction action, final Map<String, Object> parameters )
			throws WebOSBOException
	{
		final TWPDataModel model = action.getModel( TWPDataModel.class );
		// A blank module becomes the fixed "_##", and a blank site on the model becomes the
		// request's site ID.
		if( !StringUtils.hasLength( model.getModule() ) )
		{
			model.setModule( "_##" );
		}
		if( !StringUtils.hasLength( model.getSite() ) )
		{
			model.setSite( action.getSiteID() );
		}

		final DeployHandler deployHandler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();

		// check template
		final TempleteCompiler compileHandler = new TempleteCompiler();
		final String warn = compileHandler.widgetCompile( model.getName(), SiteManager.INSTANCE.cache()
				.getItem( action.getSiteID() ), model.getTemplate() );
		if( StringUtils.hasLength( warn ) )
		{
			// A warning is reported as an exception carrying "ERROR:" plus the warning, and
			// nothing is deployed or broadcast.
			throw new WebOSBOException( "ERROR:" + warn );
		}

		// Passing null as the second argument is what separates this call from the update service,
		// which passes the stored UUID; the name gets a leading "/" when it lacks one, so "header"
		// becomes "/header" while "/header" is passed as is.
		final String uuid = deployHandler.execute( action.getServletContext(), null, action.getSiteID(), model.getModule(),
				model.getName().startsWith( "/" ) ? model.getName() : "/" + model.getName(), model.getTemplate() );

		if( StringUtils.hasLength( uuid ) )
		{
			final UUIDMessage uuidMessage = new UUIDMessage( uuid, action.getSiteID() );
			MessageBroadcaster.INSTANCE
			.broadcast( new ClusterMessage<>( WidgetCreateDataservice.class, uuidMessage ) );

			// Calling broadcast directly runs the reload-and-redeploy step on this node as well,
			// after the cluster message has been sent.
			broadcast( uuidMessage );
			return new ObjectWebDataservice<>( WidgetManager.INSTANCE.cache( false ).getItem( uuid ) );
		}

		throw new WebOSBOException( "Could not save this widget with invalidate WidgetDataModel." );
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
			final DeployHandler deployHandler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
			final TWPDataModel model = (TWPDataModel) deployHandler.load( uuidMessage.getSite(), uuidMessage.getUuid() );
			if( model != null )
			{
				// The same "/" rule as in service applies, so a stored name without the prefix is
				// redeployed with it.
				deployHandler
				.execute( null, "[0]" + uuidMessage.getUuid(), uuidMessage.getSite(),
						model.getModule(), model.getName().startsWith( "/" ) ? model.getName() : "/" + model.getName(),
								model.getTemplate() );
			}
		}
	}
}
