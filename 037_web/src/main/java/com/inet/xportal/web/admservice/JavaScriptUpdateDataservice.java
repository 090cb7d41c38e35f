/*
 * Saves changes to an existing script and propagates them across the cluster. service requires a
 * uuid and defaults the module to "_##". It stamps the module as modified on the script handler,
 * then calls the six-argument execute with the new template. When execute returns a uuid, the node
 * sets the shared web cache version to the current time and broadcasts a ScriptMessage. broadcast
 * redeploys the script on each peer through resourceDeployed and then updates that node's cache
 * version. The posted model is returned as the response.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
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

@Named( "javascriptupdate" )
@XPortalDataService( roles = "$firm_admin", systemLog=true, description="JavaScript service" )
@XPortalPageRequest(uri="system/javascript/update", result="json-xstream", transaction=true, xssLevel = -1)
public class JavaScriptUpdateDataservice extends DataServiceMarker implements BroadcastInvoke {

   private static final Logger logger = LoggerFactory.getLogger( JavaScriptUpdateDataservice.class );

   @Override
   protected WebDataService service(AbstractBaseAction action, Map<String, Object> ctxModel) throws WebOSBOException {
      // The handler is looked up from ConfigureLoader on each call and used for the storage check,
      // setModified and execute.
      DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();

      if (handler.storageEngine()) {
         TWPDataModel model = action.getModel( TWPDataModel.class );
         
         // Updating needs an existing uuid; without it nothing is stamped or executed.
         if (!StringUtils.hasLength( model.getUuid() )) {
            logger.error( "UUID of script is required." );
            action.getViolation().add(new ViolationDTO( "SCRIPT_ID", "SCRIPT_ID", 1, "SCRIPT_ID_REQUIRED" ));
            throw new WebOSBOException( "Bad Request!" );
         }
         
         if (!StringUtils.hasLength( model.getModule() )) {
            model.setModule( "_##" );
         }
         
         logger.debug( "Script updating..." );
         // The modification time is recorded before execute runs, so it is set even when execute
         // then returns no uuid.
         handler.setModified( model.getModule(), System.currentTimeMillis() );
         // Unlike create, the name is passed as posted with no leading slash added, and it is not
         // checked for null or empty.
         String uuid = handler.execute( action.getServletContext(), model.getUuid(), action.getSiteID(), 
                                        model.getModule(), model.getName(), model.getTemplate() );
         
         // An empty or null uuid skips both the cache version change and the broadcast, but the
         // model is still returned.
         if (StringUtils.hasLength(uuid)) {
            // This System.currentTimeMillis() call is separate from the one passed to setModified,
            // so the two timestamps can differ.
            WebContext.INSTANCE.cache().setVersion( System.currentTimeMillis() );
            MessageBroadcaster.INSTANCE.broadcast( new ClusterMessage<ScriptMessage>(JavaScriptUpdateDataservice.class, 
                                                                   new ScriptMessage(uuid, action.getSiteID(), 
                                                                                     model.getModule(), model.getName())) );
         }
         // The response echoes the posted model, including the "_##" module when none was sent.
         return new ObjectWebDataservice<TWPDataModel>(model);
      }
      logger.error( "Storage engine is not supported." );
      action.getViolation().add(new ViolationDTO( "SCRIPT_STORAGE", "SCRIPT_STORAGE", 1, "STORAGE_NOT_SUPPORTED" ));
      throw new WebOSBOException( "Bad Request!" );
   }

   @Override
   protected JSONObject systemLogBuilder(Object service) {
      // A null result goes to the base implementation; otherwise the returned model is serialised
      // as the log entry.
      return (service == null) ? super.systemLogBuilder( service ) : JSONObject.fromObject( service );
   }

   // Redeploys the script announced by another cluster node and refreshes the cache version.
   @Override
   public void broadcast( Object broadcast ) {
      // Only ScriptMessage is handled. The handler must be a FileDeployAbstraction, because it is
      // cast without a check.
      if (broadcast instanceof ScriptMessage) {
         ScriptMessage message = (ScriptMessage)broadcast;
         ((FileDeployAbstraction)ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler()).resourceDeployed( message.getSite(), message.getUuid(), 
                                                                                    message.getModule(), message.getName() );
         // The cache version is updated after the redeploy, so the new version follows the
         // redeployed script.
         WebContext.INSTANCE.cache().setVersion( System.currentTimeMillis() );
      }
   }
}
