/*
 * Returns a script's model as JSON, with the script text added under "template". A name is
 * required. If it is missing, a SCRIPT_NAME_REQUIRED violation is recorded and a WebOSBOException
 * is thrown. The module defaults to "_##", and the content is streamed by
 * FileDeployAbstraction.loadResourceContent into an in-memory buffer.
 */
package com.inet.xportal.web.dataservice;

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

/**
 * This dataservice is for loading a script by name.
 * 
 */
@Named( "javascriptload" )
@XPortalDataService( description = "JavaScript service", roles = "$firm_admin" )
@XPortalPageRequest( uri = "system/javascript/load", result = "json-xstream" )
public class JavaScriptLoadDataservice
    extends DataServiceMarker
{

    private static final Logger logger = LoggerFactory.getLogger( JavaScriptLoadDataservice.class );

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service( AbstractBaseAction action, Map<String, Object> extraParams )
        throws WebOSBOException
    {
        TWPDataModel data = action.getModel( TWPDataModel.class );
        // Both null and empty names are rejected. The violation is added before the throw so it
        // stays on the action.
        if ( !StringUtils.hasLength( data.getName() ) )
        {
            logger.error( "Name of script is required." );
            action.getViolation().add( new ViolationDTO( "SCRIPT_NAME", "SCRIPT_NAME",
                                                         1, "SCRIPT_NAME_REQUIRED" ) );
            throw new WebOSBOException( "Bad Request!" );
        }

        if ( !StringUtils.hasLength( data.getModule() ) )
        {
            data.setModule( "_##" );
        }

        // The JSON is built before the content is read, so the "template" put below replaces any
        // template the request supplied.
        JSONObject model = JSONObject.fromObject( data );

        FileDeployAbstraction handler =
            (FileDeployAbstraction) ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        handler.loadResourceContent( action.getSiteID(), data.getModule(), data.getName(), baos );
        // The buffer was created just above and is never null, so "template" is always set. It is
        // "" if nothing was written.
        if ( baos != null )
        {
            // toString decodes the bytes with the platform default charset.
            model.put( "template", baos.toString() );
        }
        IOUtils.closeQuietly( baos );

        return new ObjectWebDataservice<JSONObject>( model );
    }
}
