/*
 * Creates a script resource for the current site and makes the other cluster nodes deploy it too.
 * service checks that the site's script deploy handler has a storage engine, validates and
 * normalises the posted TWPDataModel, and passes it to the handler's six-argument execute. When
 * execute returns a non-empty uuid, service sends a ScriptMessage through MessageBroadcaster. Each
 * receiving node handles that message in broadcast, which deploys the script by site, uuid, module
 * and name. Every rejected request first adds a ViolationDTO to the action and then throws
 * WebOSBOException.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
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

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named( "javascriptcreate" )
@XPortalDataService( roles = "$firm_admin", systemLog=true, description="JavaScript service" )
@XPortalPageRequest(uri="system/javascript/create", result="json-xstream", transaction=true, xssLevel = -1)
public class JavaScriptCreateDataservice extends DataServiceMarker implements BroadcastInvoke {

   private static final Logger logger = LoggerFactory.getLogger( JavaScriptCreateDataservice.class );

   @Override
   protected WebDataService service( AbstractBaseAction action, Map<String, Object> ctxModel ) throws WebOSBOException {
      // The script handler is fetched from ConfigureLoader on each request, and every later step
      // depends on its storage engine check.
      DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
      if (handler.storageEngine()) {
         TWPDataModel model = action.getModel( TWPDataModel.class );
         
         // A null or empty module becomes the placeholder "_##". The load and update services use
         // the same placeholder, so a script created without a module is found again the same way.
         if (!StringUtils.hasLength( model.getModule() )) {
            model.setModule( "_##" );
         }

         // The violation is recorded before the exception so the client receives the
         // SCRIPT_NAME_REQUIRED code along with the failure.
         if (!StringUtils.hasLength( model.getName() )) {
            action.getViolation().add(new ViolationDTO( "SCRIPT_NAME", "SCRIPT_NAME", 1, "SCRIPT_NAME_REQUIRED" ));
            throw new WebOSBOException( "Bad Request!" );
         }

         logger.debug( "Script create..." );
         // In this overload the model uuid comes before the site id. The name passed here always
         // has a leading slash: "app.js" becomes "/app.js", and "/app.js" is left as it is.
         String uuid = handler.execute( action.getServletContext(), model.getUuid(), action.getSiteID(), 
                                       model.getModule(), 
                                       (model.getName().startsWith( "/" )) ? model.getName() : "/" + model.getName(), 
                                       model.getTemplate() );
         
         if (StringUtils.hasLength(uuid)) {
        	// The message carries the name exactly as posted, without the slash added for execute.
        	// Peers therefore receive "app.js" where this node executed "/app.js".
        	ScriptMessage message = new ScriptMessage( uuid, action.getSiteID(), model.getModule(), model.getName() );
            MessageBroadcaster.INSTANCE.broadcast( new ClusterMessage<ScriptMessage>(JavaScriptCreateDataservice.class, message) );
         }
         // The response echoes the posted model with its defaulted module, not the uuid returned
         // by execute.
         return new ObjectWebDataservice<TWPDataModel>(model);
      }
      logger.error( "Storage engine is not supported." );
      action.getViolation().add(new ViolationDTO( "SCRIPT_STORAGE", "SCRIPT_STORAGE", 1, "STORAGE_NOT_SUPPORTED" ));
      throw new WebOSBOException( "Bad Request!" );
   }

   @Override
   protected JSONObject systemLogBuilder(Object service) {
      // A null result is handed to the base implementation; any other result is serialised whole
      // as the system log entry.
      return (service == null) ? super.systemLogBuilder( service ) : JSONObject.fromObject( service );
   }

   // Deploys the script announced by another cluster node.
   @Override
   public void broadcast( Object broadcast ) {
      // Messages of other types are ignored. The script handler must be a FileDeployAbstraction,
      // because it is cast to that type without a check.
      if (broadcast instanceof ScriptMessage) {
         ScriptMessage message = (ScriptMessage)broadcast;
         ((FileDeployAbstraction)ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler()).resourceDeployed( message.getSite(), message.getUuid(), 
                                                                                    message.getModule(), message.getName() );
      }
   }
}
