/*
 * Returns one stored script for editing. service validates the name, defaults the module, and
 * turns the model into JSON. It then has the handler write the stored content into an in-memory
 * buffer, which is added to the JSON as "template".
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.FileDeployAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named( "javascriptload" )
@XPortalDataService( roles = "$firm_admin", description="JavaScript service" )
@XPortalPageRequest(uri="system/javascript/load", result="json-xstream")
public class JavaScriptLoadDataservice extends DataServiceMarker {

   private static final Logger logger = LoggerFactory.getLogger( JavaScriptLoadDataservice.class );

   @Override
   protected WebDataService service(AbstractBaseAction action, Map<String, Object> ctxModel) throws WebOSBOException {
      // The cast runs before the storage engine check. A script handler that is not a
      // FileDeployAbstraction therefore fails with ClassCastException instead of the
      // STORAGE_NOT_SUPPORTED violation.
      FileDeployAbstraction handler = (FileDeployAbstraction)ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
      if (handler.storageEngine()) {
         TWPDataModel model = action.getModel( TWPDataModel.class );
         if (!StringUtils.hasLength( model.getName() )) {
            logger.error( "Name of script is required." );
            action.getViolation().add(new ViolationDTO( "SCRIPT_NAME", "SCRIPT_NAME", 1, "SCRIPT_NAME_REQUIRED" ));
            throw new WebOSBOException( "Bad Request!" );
         }
         // The module gets the same "_##" default as create and update, so a script saved without
         // a module is looked up under that value.
         if (!StringUtils.hasLength( model.getModule() )) {
            model.setModule( "_##" );
         }
         
         // The JSON is built after the module default is applied, so the response shows "_##" when
         // the request sent no module.
         JSONObject data = JSONObject.fromObject( model );
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         // The uuid may be null or empty here; only the name was validated, and the handler
         // decides how to locate the script.
         handler.load( action.getSiteID(), model.getUuid(), model.getModule(), model.getName(), baos );
         if (baos != null) {
            // toString() decodes the bytes with the platform default charset. It also replaces any
            // "template" value that came from the posted model.
            data.put( "template", baos.toString() );
         }
         // closeQuietly swallows any IOException from close.
         IOUtils.closeQuietly( baos );
         return new ObjectWebDataservice<Object>( data );
      }
      logger.error( "Storage engine is not supported." );
      action.getViolation().add(new ViolationDTO( "SCRIPT_STORAGE", "SCRIPT_STORAGE", 1, "STORAGE_NOT_SUPPORTED" ));
      throw new WebOSBOException( "Bad Request!" );
   }
}
