/*
 * Updates an existing widget after checking its template, then redeploys it and refreshes page
 * relationships on this node and across the cluster. service needs a UUID on the posted model. It
 * compiles the template, stamps the module as modified and deploys through the widget handler; on
 * success it sends a cluster message and calls broadcast locally. broadcast reloads the stored
 * model, redeploys it with the UUID prefixed by "[0]" and then always calls relationship with the
 * page handler. The result returned is the widget cached under the returned UUID.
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

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named( "widgetupdate" )
@XPortalDataService( description = "Widget update service", roles = "$firm_admin", systemLog = true )
@XPortalPageRequest( uri = "system/widget/update", result = "json-xstream", transaction = true )
public class WidgetUpdateDataservice extends DataServiceMarker implements BroadcastInvoke
{
	@Override
	protected WebDataService service( final AbstractBaseAction action, final Map<String, Object> parameters )
			throws WebOSBOException
	{
		final TWPDataModel model = action.getModel( TWPDataModel.class );
		if( !StringUtils.hasLength( model.getModule() ) )
		{
			// A blank module is replaced by the fixed "_##" value before it is used in setModified
			// and execute.
			model.setModule( "_##" );
		}

		final DeployHandler deployhandler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
		// A posted model without a UUID skips compiling and deploying and ends in the exception at
		// the end.
		if( StringUtils.hasLength( model.getUuid() ) )
		{
			final TempleteCompiler compileHandler = new TempleteCompiler();
			// Compiling happens before the modified stamp is set, so a rejected template leaves
			// the stamp untouched. A warning is reported as an exception carrying "ERROR:" plus the
			// warning, with no deploy and no broadcast.
			final String warn = compileHandler.widgetCompile( model.getName(), SiteManager.INSTANCE.cache()
					.getItem( action.getSiteID() ), model.getTemplate() );
			if( StringUtils.hasLength( warn ) )
			{
				throw new WebOSBOException( "ERROR:" + warn );
			}

			deployhandler.setModified( model.getModule(), System.currentTimeMillis() );
			// Unlike the create service, the name is passed exactly as posted, with no leading "/"
			// added.
			final String uuid = deployhandler.execute( action.getServletContext(), model.getUuid(),
					action.getSiteID(), model.getModule(), model.getName(), model.getTemplate() );

			if( StringUtils.hasLength( uuid ) )
			{
				final UUIDMessage uuidMessage = new UUIDMessage( uuid, action.getSiteID() );
				MessageBroadcaster.INSTANCE
				.broadcast( new ClusterMessage<>( WidgetUpdateDataservice.class, uuidMessage ) );

				// This local call makes this node redeploy from the stored model right after the
				// deploy above, so execute runs twice here.
				broadcast( uuidMessage );
				return new ObjectWebDataservice<>( WidgetManager.INSTANCE.cache( false ).getItem( uuid ) );
			}
		}

		throw new WebOSBOException( "Could not update this widget with invalidate WidgetDataModel." );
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
			// When no model is stored for the site and UUID, the redeploy is skipped. relationship
			// still runs after it, and it requires the widget handler to be a
			// DefaultWidgetDeployHandler, or the cast throws ClassCastException.
			final TWPDataModel model = (TWPDataModel) deployHandler.load( uuidMessage.getSite(), uuidMessage.getUuid() );
			if( model != null )
			{
				deployHandler
				.execute( null, "[0]" + uuidMessage.getUuid(), uuidMessage.getSite(), model.getModule(), model.getName(),
						model.getTemplate() );
			}
			((DefaultWidgetDeployHandler) deployHandler).relationship( uuidMessage.getUuid(),
					ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler() );
		}
	}
}
