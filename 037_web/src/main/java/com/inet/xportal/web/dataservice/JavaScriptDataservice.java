/*
 * Lists the current site's scripts by handing the site id and the raw extraParams to the script
 * handler's query. The result is returned unchanged inside an ObjectWebDataservice.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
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

/**
 * This is a implement for calling JavaScript LIST.
 * 
 */
@Named( "javascriptlist" )
@XPortalDataService( description = "JavaScript service", roles = "$firm_admin" )
@XPortalPageRequest( uri = "system/javascript/list", result = "json-xstream" )
public class JavaScriptDataservice
    extends DataServiceMarker
{

    private static final Logger logger = LoggerFactory.getLogger( JavaScriptDataservice.class );

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service( AbstractBaseAction action, Map<String, Object> extraParams )
        throws WebOSBOException
    {
        DeployHandler handler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getScriptHandler();
        // extraParams are forwarded as they are, so any filtering is up to the handler. The result
        // is typed Object and is not inspected here.
        Object datas = handler.query( action.getSiteID(), extraParams );
        // The whole result is written at debug level.
        logger.debug( "Data of query: {}", datas );
        return new ObjectWebDataservice<Object>( datas );
    }
}
