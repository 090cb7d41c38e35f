/*
 * Creates a Less stylesheet through the site's less handler and returns the LessManager cache
 * entry for the key the handler produced. After the model is validated and the module defaulted,
 * the handler is called with no uuid. A non-empty key is broadcast as a UUIDMessage named
 * "lesscreate", and an empty key throws. On receiving nodes, broadcast() loads the model by site
 * and uuid and re-executes the handler with "[0]" prepended to the key and the model's own
 * template.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.LessManager;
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

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The registered name "lesscreate" is also the name given to the cluster message below.
 */
@Named( "lesscreate" )
@XPortalDataService(roles = "$firm_admin", description = "Less service" )
@XPortalPageRequest( uri = "system/less/create", result = "json-xstream", transaction = true )
public class LessCreateDataservice extends DataServiceMarker implements BroadcastInvoke
{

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
            data.setModule( "_##" );
        }

        // Only a null name is rejected. An empty name is later saved as "/".
        if ( data.getName() == null )
        {
            throw new WebOSBOException( "Could not save this less with invalidate TWPDataModel." );
        }

        // The uuid argument is null, and the returned key is what the rest of the method uses. A
        // name such as "theme.less" is sent as "/theme.less".
        String key =
            ConfigureLoader.INSTANCE
                .ini()
                .getSiteHandler()
                .getLessHandler()
                .execute( action.getServletContext(), null, action.getSiteID(), data.getModule(),
                          data.getName().startsWith( "/" ) ? data.getName() : "/" + data.getName(),
                          data.getTemplate() );

        if ( StringUtils.hasLength( key ) )
        {
            UUIDMessage message = new UUIDMessage( key, action.getSiteID() );
            MessageBroadcaster.INSTANCE.broadcast( new ClusterMessage<UUIDMessage>( "lesscreate", LessCreateDataservice.class, message ) );
            // The response is read from the LessManager cache right after execute, so it reflects
            // whatever the cache holds under the key at that moment.
            return new ObjectWebDataservice<>( LessManager.INSTANCE.cache().getItem( key ) );
        }

        // Unlike the script services, which return an IdentityDTO even for an empty id, an empty
        // key here is an error.
        throw new WebOSBOException( "Could not save this less with invalidate TWPDataModel." );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void broadcast( Object data )
    {
        if ( data instanceof UUIDMessage )
        {
            UUIDMessage message = (UUIDMessage) data;
            DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getLessHandler();
            // load returns an Object that is cast to TWPDataModel. When it is null, the node does
            // nothing.
            TWPDataModel model = (TWPDataModel) handler.load( message.getSite(), message.getUuid() );
            if ( model != null )
            {
                // The name is normalised to start with "/" again, and the model's template text is
                // passed instead of a fetch flag.
                handler.execute( null, "[0]" + message.getUuid(), message.getSite(),
                                 model.getModule(), model.getName().startsWith( "/" ) ? model.getName() : "/"
                                     + model.getName(), model.getTemplate() );
            }
        }
    }

}
