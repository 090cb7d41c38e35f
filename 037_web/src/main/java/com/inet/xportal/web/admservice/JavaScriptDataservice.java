/*
 * Lists the script resources of the current site. When the site's script deploy handler has a
 * storage engine, service passes the site id and the full request context map to the handler's
 * query. It wraps the result, unchanged, as the response. Otherwise it records a SCRIPT_STORAGE
 * violation and fails the request.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named( "javascriptlist" )
@XPortalDataService( roles = "$firm_admin", description="JavaScript service" )
@XPortalPageRequest(uri="system/javascript/list", result="json-xstream")
public class JavaScriptDataservice extends DataServiceMarker {

   private static final Logger logger = LoggerFactory.getLogger( JavaScriptDataservice.class );

   @Override
   protected WebDataService service( AbstractBaseAction action, Map<String, Object> ctxModel ) throws WebOSBOException {
      DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
      if (handler.storageEngine()) {
         // ctxModel is forwarded as is, so any filtering or paging parameters are interpreted by
         // the handler and not here. A null result is wrapped as well.
         Object data = handler.query( action.getSiteID(), ctxModel );
         logger.debug( "Data of query: {}", data );
         return new ObjectWebDataservice<Object>( data );
      }
      // This is reached only when storageEngine() is false.
      logger.error( "Storage engine is not supported." );
      action.getViolation().add(new ViolationDTO( "SCRIPT_STORAGE", "SCRIPT_STORAGE", 1, "STORAGE_NOT_SUPPORTED" ));
      throw new WebOSBOException( "Bad Request!" );
   }
}
