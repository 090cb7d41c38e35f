/*
 * Deploys Flutter widgets from FlutterPageBO on top of the default widget deploy handler, in the
 * same way as the page handler but without the template wrapper. load, getModified, query and
 * update read widget records from the store, and relationship reads back the widget-to-page links
 * that the page handler writes. update returns the widget's syntax and content as plain text,
 * loading them from the store when it is given the "INETCLOUD-REQUESTED" marker that query
 * attaches to each entry.
 */
package com.inet.xportal.design.deployer.impl;

import com.inet.xportal.design.bo.FlutterPageBO;
import com.inet.xportal.design.model.FlutterPage;
import com.inet.xportal.design.utils.DesignPageUtil;
import com.inet.xportal.nosql.web.bo.PageWidgetBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;

/**
 * Deploy handler for Flutter widgets.
 *
 */
@Named( "FlutterWidgetDeployHandler" )
public class FlutterWidgetDeployHandler
    extends DefaultWidgetDeployHandler
{

    /**
     * Shared store for widgets and pages; query is called here with true, the same flag the page
     * handler uses on its widget path.
     */
    @Inject
    private FlutterPageBO pageBO;

    @Inject
    private PageWidgetBO relBO;

    /**
     * {@inheritDoc}
     */
    @Override
    public FlutterPage load( String site, String resource )
    {
        // The site is ignored; widgets are found by resource alone.
        return pageBO.load( resource );
    }

    /**
     * {@inheritDoc}
     */
    public long getModified( String site )
    {
        // Caches one version per site. The first call takes the store's modification time and
        // falls back to the file-system time of the module resource when that is zero or less. The
        // web context's global version is then set to the value returned.
        if( !versions.containsKey( site ) )
        {
            long times = pageBO.getModified( site );
            versions.put( site,
                          times > 0 ? times
                              : ConfigureLoader.INSTANCE.getFsHandler().getModified( getModuleResource( site ) ) );
        }
        long time = versions.containsKey( site ) ? versions.get( site ).longValue() : 0;
        if( WebContext.INSTANCE.cache().getVersion() != time )
        {
            WebContext.INSTANCE.cache().setVersion( time );
        }
        return time;
    }

    /**
     * 
     * @param key 
     * {@inheritDoc}
     * @see com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler#relationship(java.lang.String)
     */
    protected List<String> relationship( String key )
    {
        // Lists the pages linked to this widget key, as written by the page handler's
        // relationship.
        return relBO.pages( key );
    }

    /**
     * {@inheritDoc}
     */
    public long getModified( String site, String resource, String chain )
    {
        FlutterPage flutter = pageBO.load( chain );
        // A stored widget's creation time wins; when chain matches none, resource is used as a
        // site key for getModified.
        return flutter != null ? flutter.getCreated() : getModified( resource );
    }

    /**
     * {@inheritDoc}
     */
    public boolean remoteCache()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, String[]> query( ServletContext context, String site, String module, boolean widget )
    {
        logger.debug( "Query flutter widget from database.." );
        // Only widget records are listed, with the same entry layout as the page handler: uuid
        // mapped to application, resource name and the marker string.
        Map<String, String[]> flutters = new HashMap<String, String[]>();
        SearchDTO pageDto = pageBO.query( module, true );
        if( pageDto != null && pageDto.getTotal() > 0 )
        {
            for( FlutterPage page : (List<FlutterPage>)pageDto.getItems() )
            {
                flutters.put( page.getUuid(), new String[] { page.getApplication(),
                                                          DesignPageUtil.getResourceName( page.getApplication(),
                                                                                          page.getName() ),
                                                          "INETCLOUD-REQUESTED" } );
            }
        }
        return flutters;
    }

    /**
     * {@inheritDoc}
     */
    protected String[] update( ServletContext servlet, String siteKey, String site, String module, String resource,
                               String content )
    {
        // Same prefix removal as the page handler: a key starting with "[" loses its first three
        // characters.
        if( StringUtils.hasLength( siteKey ) && siteKey.startsWith( "[" ) )
        {
            siteKey = siteKey.substring( 3 );
        }
        // With the marker, a found widget's syntax and content are joined by a newline, e.g. "S"
        // and "C" give "S\nC"; a missing widget gives empty content.
        if( "INETCLOUD-REQUESTED".equals( content ) && StringUtils.hasLength( siteKey ) )
        {
            FlutterPage flutter = pageBO.load( siteKey );
            if( flutter != null )
            {
                content =
                    StringUtils.hasLength( flutter.getSyntax() ) ? flutter.getSyntax() + "\n" + flutter.getContent()
                        : flutter.getContent();
            }
            else
            {
                content = "";
            }
        }
        else if( StringUtils.hasLength( siteKey ) )
        {
            FlutterPage flutter = pageBO.load( siteKey );
            if( flutter != null )
            {
                content =
                    StringUtils.hasLength( flutter.getSyntax() ) ? flutter.getSyntax() + "\n" + flutter.getContent()
                        : flutter.getContent();
            }
        }
        return new String[] { siteKey, content };
    }

}
