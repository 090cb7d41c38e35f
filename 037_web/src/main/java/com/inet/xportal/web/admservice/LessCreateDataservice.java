/*
 * Creates a less resource through the site's less deploy handler and replays it on the other
 * cluster nodes. Unlike the script services, it runs no storage engine check and records no
 * violations; invalid input only throws WebOSBOException. service defaults the module, executes
 * with a null uuid, and on success broadcasts a UUIDMessage that carries only the uuid and site.
 * It returns the item that CSSManager caches under that uuid. broadcast loads the model back from
 * the less handler by site and uuid and executes it again locally.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.CSSManager;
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

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named( "lesscreate" )
@XPortalDataService( roles = "$firm_admin", systemLog=true, description="Less service" )
@XPortalPageRequest(uri="system/less/create", result="json-xstream", transaction=true)
public class LessCreateDataservice extends DataServiceMarker implements BroadcastInvoke {

   @Override
   protected WebDataService service( AbstractBaseAction action, Map<String, Object> ctxModel ) throws WebOSBOException {
      TWPDataModel model = action.getModel( TWPDataModel.class );
      // The module default is applied before the name check, using the same "_##" placeholder as
      // the script services.
      if (!StringUtils.hasLength( model.getModule() )) {
         model.setModule( "_##" );
      }
      // Only null is rejected. An empty name passes and, at the execute call, becomes "/" because
      // "" does not start with "/".
      if (model.getName() == null) {
         throw new WebOSBOException( "Could not save this less with invalidate TWPDataModel." );
      }

      DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getLessHandler();
      // The uuid argument is always null here, whatever the posted model contains, and the name
      // gets a leading slash as in script create.
      String uuid = handler.execute( action.getServletContext(), null, action.getSiteID(), 
                                     model.getModule(), 
                                     (model.getName().startsWith( "/" )) ? model.getName() : "/" + model.getName(), 
                                     model.getTemplate() );
      if (StringUtils.hasLength(uuid)) {
         UUIDMessage message = new UUIDMessage( uuid, action.getSiteID() );
         MessageBroadcaster.INSTANCE.broadcast( new ClusterMessage<UUIDMessage>(LessCreateDataservice.class, message) );
         // The response is whatever CSSManager.cache(false) holds for the new uuid, not the posted
         // model.
         return new ObjectWebDataservice<>(CSSManager.INSTANCE.cache(false).getItem( uuid ));
      }
      // An empty or null uuid from execute makes the request fail, whereas script create still
      // returns the model in that case.
      throw new WebOSBOException( "Could not save this less with invalidate TWPDataModel." );
   }

   @Override
   protected JSONObject systemLogBuilder(Object service) {
      return (service == null) ? super.systemLogBuilder( service ) : JSONObject.fromObject( service );
   }

   // Reloads the less resource announced by another cluster node and executes it locally.
   @Override
   public void broadcast( Object broadcast ) {
      if (broadcast instanceof UUIDMessage) {
         UUIDMessage message = (UUIDMessage)broadcast;

         DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getLessHandler();
         // The loaded object is cast to TWPDataModel; a null result skips the replay.
         TWPDataModel model = (TWPDataModel)handler.load( message.getSite(), message.getUuid() );
         if (model != null) {
            // The uuid is sent with the literal prefix "[0]", so uuid "abc" is executed as
            // "[0]abc". The name gets the same leading-slash rule as the create path.
            handler.execute( null, "[0]" + message.getUuid(), message.getSite(), model.getModule(), 
                             (model.getName().startsWith( "/" )) ? model.getName() : "/" + model.getName(), 
                             model.getTemplate() );
         }
      }
   }
}
