/*
 * Saves a new script through the site's script handler, then tells the other cluster nodes so they
 * fetch the content themselves. service() validates the model, defaults the module to "_##", and
 * normalises the name to start with "/". It then executes the handler and, only when the handler
 * returns a non-empty id, broadcasts a ScriptMessage. broadcast() is the receiving side: it
 * re-runs the script handler for the message's uuid, site, module and name with
 * DeployHandler.FETCH_CONTENT in place of template text.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ScriptMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.deployer.impl.FileDeployAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This dataservice for save new script.
 * 
 */
@Named( "javascriptcreate" )
@XPortalDataService( description = "JavaScript service", roles = "$firm_admin" )
@XPortalPageRequest( uri = "system/javascript/create", result = "json-xstream", xssLevel = -1,
    transaction = true )
public class JavaScriptCreateDataservice
    extends DataServiceMarker
    implements BroadcastInvoke
{

    private static final Logger logger = LoggerFactory.getLogger( JavaScriptCreateDataservice.class );

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service( AbstractBaseAction action, Map<String, Object> extraParams )
        throws WebOSBOException
    {
        TWPDataModel data = action.getModel( TWPDataModel.class );
        if ( !StringUtils.hasLength( data.getModule() ) )
        {
            // The same "_##" default module is used by the other script and less services.
            data.setModule( "_##" );
        }
        // Only a null name is rejected. An empty name passes and is saved as "/".
        if ( data.getName() == null )
        {
            throw new WebOSBOException( "Could not save this script with invalidate TWPDataModel." );
        }
        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
        logger.debug( "Script create..." );
        // A name of "main.js" is sent as "/main.js". The uuid from the model is passed as given.
        String id =
            handler.execute( action.getServletContext(), data.getUuid(), action.getSiteID(), data.getModule(),
                             data.getName().startsWith( "/" ) ? data.getName() : "/" + data.getName(),
                             data.getTemplate() );

        // A null or empty id skips the broadcast, but the response below still wraps that id.
        if ( StringUtils.hasLength( id ) )
        {
            // The message repeats the same leading-"/" normalisation, so peers receive the name
            // exactly as it was saved.
            ScriptMessage message = new ScriptMessage( id, action.getSiteID(), data.getModule(),
                                                       data.getName().startsWith( "/" ) ? data.getName()
                                                                       : "/" + data.getName() );
            MessageBroadcaster.INSTANCE.broadcast( new ClusterMessage<ScriptMessage>(
                                                                                      JavaScriptCreateDataservice.class,
                                                                                      message ) );
        }

        return new ObjectWebDataservice<IdentityDTO>( new IdentityDTO( id ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void broadcast( Object data )
    {
        if ( data instanceof ScriptMessage )
        {
            // Any message that is not a ScriptMessage is ignored. The handler is cast to
            // FileDeployAbstraction and called with a null servlet context and "[0]" prepended to
            // the uuid, the same form the update service uses.
            ScriptMessage m = (ScriptMessage) data;
            FileDeployAbstraction handler =
                (FileDeployAbstraction) ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
            handler.execute( null, "[0]" + m.getUuid(), m.getSite(), m.getModule(), m.getName(), DeployHandler.FETCH_CONTENT );
        }
    }
}
