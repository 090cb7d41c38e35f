/*
 * Deletes a script resource and makes the other cluster nodes do the same. The storage check here
 * asks ConfigureLoader's file-system handler whether "js" resources are stored, rather than asking
 * the script handler. service requires a uuid and calls the five-argument execute of the script
 * handler. When that returns a uuid, it sets the shared web cache version to the current time and
 * broadcasts a ScriptMessage. broadcast runs the same execute on each peer with a null servlet
 * context and then updates that node's cache version.
 */
package com.inet.xportal.web.admservice;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named( "javascriptremove" )
@XPortalDataService( roles = "$firm_admin", systemLog=true, description="JavaScript service" )
@XPortalPageRequest(uri="system/javascript/remove", result="json-xstream", transaction=true)
public class JavaScriptRemoveDataservice extends DataServiceMarker implements BroadcastInvoke {

   private static final Logger logger = LoggerFactory.getLogger( JavaScriptRemoveDataservice.class );

   @Override
   protected WebDataService service(AbstractBaseAction action, Map<String, Object> ctxModel) throws WebOSBOException {
      // The remove request is gated by resourceStorage("js"), so it can proceed even when
      // storageEngine() on the script handler would refuse create, list, load or update.
      if (ConfigureLoader.INSTANCE.getFsHandler().resourceStorage( "js" )) {
         TWPDataModel model = action.getModel( TWPDataModel.class );
         // Only the uuid is validated. Module and name are not defaulted here, so a request
         // without a module reaches the handler with null, not "_##".
         if (!StringUtils.hasLength( model.getUuid() )) {
            logger.error( "UUID of script is required." );
            action.getViolation().add(new ViolationDTO( "SCRIPT_ID", "SCRIPT_ID", 1, "SCRIPT_ID_REQUIRED" ));
            throw new WebOSBOException( "Bad Request!" );
         }

         DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
         // This overload takes the site id before the uuid, which is the reverse of the order used
         // by create and update.
         String uuid = handler.execute( action.getServletContext(), action.getSiteID(), model.getUuid(), 
                                        model.getModule(), model.getName() );
         
         if (StringUtils.hasLength(uuid)) {
            // The cache version changes only when the handler returned a non-empty uuid; a removal
            // that yields nothing leaves it alone.
            WebContext.INSTANCE.cache().setVersion( System.currentTimeMillis() );
            MessageBroadcaster.INSTANCE.broadcast( new ClusterMessage<ScriptMessage>(JavaScriptRemoveDataservice.class, 
                                                                   new ScriptMessage(uuid, action.getSiteID(), 
                                                                                     model.getModule(), model.getName())) );
         }
         // The response wraps whatever uuid the handler returned, even null or empty, in an
         // IdentityDTO.
         return new ObjectWebDataservice<IdentityDTO>(new IdentityDTO( uuid ));
      }
      logger.error( "Storage engine is not supported." );
      action.getViolation().add(new ViolationDTO( "SCRIPT_STORAGE", "SCRIPT_STORAGE", 1, "STORAGE_NOT_SUPPORTED" ));
      throw new WebOSBOException( "Bad Request!" );
   }

   @Override
   protected JSONObject systemLogBuilder(Object service) {
      // A null result goes to the base implementation; otherwise the IdentityDTO is serialised as
      // the log entry.
      return (service == null) ? super.systemLogBuilder( service ) : JSONObject.fromObject( service );
   }

   // Removes the script announced by another cluster node and refreshes the cache version.
   @Override
   public void broadcast( Object broadcast ) {
      // Only ScriptMessage is handled; anything else is ignored.
      if (broadcast instanceof ScriptMessage) {
         ScriptMessage message = (ScriptMessage)broadcast;
         DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
         // There is no request on the receiving node, so the servlet context is null; the returned
         // uuid is ignored.
         handler.execute( null, message.getSite(), message.getUuid(), message.getModule(), message.getName() );
         
         // The local cache version is updated even if the local execute removed nothing.
         WebContext.INSTANCE.cache().setVersion( System.currentTimeMillis() );
      }
   }
}
