/*
 * Updates an existing script identified by its uuid. service() rejects a missing uuid with a
 * SCRIPT_ID_REQUIRED violation, defaults the module to "_##", and saves through the site's script
 * handler. When the handler returns a non-empty id, it bumps the WebContext cache version and
 * broadcasts a ScriptMessage. broadcast() is the receiving side: it has FileDeployAbstraction
 * fetch the content for the message's uuid, site, module and name, then bumps the local cache
 * version.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ScriptMessage;
import com.inet.xportal.web.data.ViolationDTO;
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
 * This dataservice for update a exists script.
 * 
 */
@Named( "javascriptupdate" )
@XPortalDataService( description = "JavaScript service", roles = "$firm_admin" )
@XPortalPageRequest( uri = "system/javascript/update", result = "json-xstream", xssLevel = -1,
    transaction = true )
public class JavaScriptUpdateDataservice
    extends DataServiceMarker
    implements BroadcastInvoke
{

    private static final Logger logger = LoggerFactory.getLogger( JavaScriptUpdateDataservice.class );

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service( AbstractBaseAction action, Map<String, Object> extraParams )
        throws WebOSBOException
    {
        TWPDataModel data = action.getModel( TWPDataModel.class );
        // Null and empty uuids are both rejected. The violation is recorded before the exception
        // is thrown.
        if ( !StringUtils.hasLength( data.getUuid() ) )
        {
            logger.error( "UUID of script is required." );
            action.getViolation().add( new ViolationDTO( "SCRIPT_ID", "SCRIPT_ID",
                                                         1, "SCRIPT_ID_REQUIRED" ) );
            throw new WebOSBOException( "Bad Request!" );
        }

        if ( !StringUtils.hasLength( data.getModule() ) )
        {
            data.setModule( "_##" );
        }

        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
        logger.debug( "Script updating..." );
        // Unlike the create service, the name is passed as given, without a leading "/" being
        // added, and a null name is not checked here.
        String id =
            handler.execute( action.getServletContext(), data.getUuid(), action.getSiteID(), data.getModule(),
                             data.getName(), data.getTemplate() );

        // The version bump and broadcast both happen only when the handler returns a non-empty id.
        if ( StringUtils.hasLength( id ) )
        {
            WebContext.INSTANCE.cache().setVersion( System.currentTimeMillis() );
            // The message uses the id returned by the handler and the name as received.
            ScriptMessage message = new ScriptMessage( id, action.getSiteID(), data.getModule(), data.getName() );
            MessageBroadcaster.INSTANCE.broadcast( new ClusterMessage<ScriptMessage>(
                                                                                      JavaScriptUpdateDataservice.class,
                                                                                      message ) );
        }

        // Returned even when the id is empty.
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
            // Any message that is not a ScriptMessage is ignored. "[0]" is prepended to the uuid
            // and FETCH_CONTENT takes the template's place, as in the create service.
            ScriptMessage m = (ScriptMessage) data;
            FileDeployAbstraction handler =
                (FileDeployAbstraction) ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
            handler.execute( null, "[0]" + m.getUuid(), m.getSite(), m.getModule(), m.getName(), DeployHandler.FETCH_CONTENT );
            // Bumped after the fetch, so the version changes only once the local content call has
            // returned.
            WebContext.INSTANCE.cache().setVersion( System.currentTimeMillis() );
        }
    }
}
