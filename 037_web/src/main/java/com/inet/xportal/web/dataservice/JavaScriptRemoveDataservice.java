/*
 * Removes a script identified by the "uuid" request parameter. On success it bumps the WebContext
 * cache version and broadcasts a UUIDMessage. Each receiving node's broadcast() runs the same
 * handler call with a null servlet context and then bumps its own cache version. The response
 * wraps whatever target the handler returned.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This dataservice for remove a script.
 * 
 */
@Named( "javascriptremove" )
@XPortalDataService( description = "JavaScript service", roles = "$firm_admin" )
@XPortalPageRequest( uri = "system/javascript/remove", result = "json-xstream", transaction = true )
public class JavaScriptRemoveDataservice
    extends DataServiceMarker
    implements BroadcastInvoke
{

    private static final Logger logger = LoggerFactory.getLogger( JavaScriptRemoveDataservice.class );

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service( AbstractBaseAction action, Map<String, Object> extraParams )
        throws WebOSBOException
    {
        // The uuid comes from extraParams, not from the TWPDataModel that the create and update
        // services read.
        String uuid = XParamUtils.getString( "uuid", extraParams );
        if ( !StringUtils.hasLength( uuid ) )
        {
            logger.error( "UUID of script is required." );
            action.getViolation().add( new ViolationDTO( "SCRIPT_ID", "SCRIPT_ID",
                                                         1, "SCRIPT_ID_REQUIRED" ) );
            throw new WebOSBOException( "Bad Request!" );
        }

        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();

        // Uses the three-argument execute overload (servlet context, site, uuid). A null or empty
        // return skips both the version bump and the broadcast.
        String target = handler.execute( action.getServletContext(), action.getSiteID(), uuid );

        if ( StringUtils.hasLength( target ) )
        {
            // The version is set to the current time in milliseconds before peers are told.
            WebContext.INSTANCE.cache().setVersion( System.currentTimeMillis() );
            // The message carries the target returned by the handler, not the uuid that was
            // requested.
            UUIDMessage message = new UUIDMessage( target, action.getSiteID() );
            MessageBroadcaster.INSTANCE.broadcast( new ClusterMessage<UUIDMessage>(
                                                                                    JavaScriptRemoveDataservice.class,
                                                                                    message ) );
        }
        // Returned even when the target is empty.
        return new ObjectWebDataservice<IdentityDTO>( new IdentityDTO( target ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void broadcast( Object data )
    {
        if ( data instanceof UUIDMessage )
        {
            // Non-UUIDMessage data is ignored. The peer passes a null servlet context, then bumps
            // its local cache version the same way the sender did.
            UUIDMessage message = (UUIDMessage) data;
            DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
            handler.execute( null, message.getSite(), message.getUuid() );
            WebContext.INSTANCE.cache().setVersion( System.currentTimeMillis() );
        }
    }
}
