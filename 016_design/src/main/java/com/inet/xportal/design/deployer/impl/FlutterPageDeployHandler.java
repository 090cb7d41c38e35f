/*
 * Deploys and refreshes Flutter pages kept in FlutterPageBO on top of the default page deploy
 * handler. Lookups, modification times, the remote application and query results all come from the
 * store, and parserContext hands rendering to FlutterParserContext. update turns a stored page
 * into a template wrapped in "#fzone" and "#end", and query lists each stored page with the
 * "INETCLOUD-REQUESTED" marker that update recognises. broadcast, which init also calls, takes a
 * FlutterMessage for the current application and evicts or recompiles widgets through
 * FlutterWidgetDeployHandler, then pages through this handler.
 */
package com.inet.xportal.design.deployer.impl;

import com.inet.xportal.design.bo.FlutterPageBO;
import com.inet.xportal.design.deployer.FlutterParserContext;
import com.inet.xportal.design.message.FlutterMessage;
import com.inet.xportal.design.model.FlutterPage;
import com.inet.xportal.design.utils.DesignPageUtil;
import com.inet.xportal.nosql.web.bo.MenuBO;
import com.inet.xportal.nosql.web.bo.PageWidgetBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.template.PageParserContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletContext;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named( "FlutterPageDeployHandler" )
public class FlutterPageDeployHandler
    extends DefaultPageDeployHandler
    implements BeanInitiateInvoke, BroadcastInvoke
{

    /**
     * Source of every Flutter page and widget record. In this class the boolean given to query and
     * queryIds is true on the widget paths and false on the page paths.
     */
    @Inject
    private FlutterPageBO pageBO;

    /**
     * Holds widget-to-page links written by relationship; the widget handler reads them back with
     * pages.
     */
    @Inject
    private PageWidgetBO relBO;

    /**
     * Checked and extended only by business.
     */
    @Inject
    private MenuBO menuBO;

    /**
     * Takes widget eviction and recompilation during broadcast, so widget records go through the
     * widget handler's execute and update instead of this handler's.
     */
    @Inject
    private FlutterWidgetDeployHandler widgetHdl;

    /**
     * {@inheritDoc}
     */
    protected PageParserContext parserContext( ServletContext context, SiteDTO site, String application, String topic,
                                               String path )
    {
        // Pages deployed here render through FlutterParserContext, which resolves widgets from the
        // Flutter store before the default rendering; topic becomes the scope and path the uri.
        return new FlutterParserContext( topic, path, application, site, context );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FlutterPage load( String siteKey, String resource )
    {
        // The site key is ignored; pages are found by resource alone.
        return pageBO.load( resource );
    }

    /**
     * {@inheritDoc}
     */
    public long getModified( String siteKey )
    {
        // Versions are cached per site key. The first call takes the store's modification time,
        // and a value of zero or less falls back to the file-system modification time of the
        // module resource. Later calls reuse the cached value without touching the store.
        if( !versions.containsKey( siteKey ) )
        {
            long time = pageBO.getModified( siteKey );
            versions.put( siteKey,
                          time > 0 ? time
                              : ConfigureLoader.INSTANCE.getFsHandler().getModified( getModuleResource( siteKey ) ) );
        }
        long version = versions.containsKey( siteKey ) ? versions.get( siteKey ).longValue() : 0;
        // Keeps the web context's global version equal to the last site version read, so reading a
        // different site's version changes it.
        if( WebContext.INSTANCE.cache().getVersion() != version )
        {
            WebContext.INSTANCE.cache().setVersion( version );
        }
        return version;
    }

    /**
     * 
     * @param widgetKey
     * @param pageKey
     */
    protected void relationship( String widgetKey, String pageKey )
    {
        // Each call adds one widget-to-page link for the widget handler's relationship lookup.
        relBO.add( widgetKey, pageKey );
    }

    /**
     * {@inheritDoc}
     */
    public long getModified( String site, String resource, String chain )
    {
        // A stored page's creation time is used when chain names one; otherwise resource is passed
        // to getModified as a site key.
        FlutterPage page = pageBO.load( chain );
        return page != null ? page.getCreated() : getModified( resource );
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
    @Override
    protected String remoteApplication( String key, String siteKey, String resource )
    {
        // The stored page's application is preferred; keys that match no page go to the default
        // handler.
        FlutterPage page = pageBO.load( key );
        if( page != null )
        {
            return page.getApplication();
        }
        return super.remoteApplication( key, siteKey, resource );
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, String[]> query( ServletContext context, String site, String module, boolean widget )
    {
        logger.debug( "Query flutter widget from database.." );
        // Each entry maps a page uuid to its application, its resource name from DesignPageUtil,
        // and the marker that makes update load the body from the store instead of using the given
        // content. Only non-widget records are queried, and a null or empty result gives an empty
        // map.
        Map<String, String[]> pages = new HashMap<String, String[]>();
        SearchDTO pageDto = pageBO.query( module, false );
        if( pageDto != null && pageDto.getTotal() > 0 )
        {
            for( FlutterPage page : (List<FlutterPage>)pageDto.getItems() )
            {
                pages.put( page.getUuid(), new String[] { page.getApplication(),
                                                          DesignPageUtil.getResourceName( page.getApplication(),
                                                                                          page.getName() ),
                                                          "INETCLOUD-REQUESTED" } );
            }
        }
        return pages;
    }

    /**
     * create common menu for the business program.
     * 
     * @param context 
     * @param pageDto 
     * @param business 
     * @param container
     * @param id 
     */
    protected void business( ServletContext context, PageDTO pageDto, String business, String container, String id )
    {
        // Nothing happens unless the page DTO, the business name and the page key are all present
        // and the key resolves to a stored page.
        if( pageDto != null && StringUtils.hasLength( business ) && StringUtils.hasLength( pageDto.getKey() ) )
        {
            FlutterPage page = load( pageDto.getSite(), pageDto.getKey() );
            logger.debug( "Business {} is excuting...: {}", pageDto.getKey(), page );
            if( page != null )
            {
                // The menu is created only when loadByKey finds none for this business name in the
                // page's application and module; the container becomes its description.
                if( menuBO.loadByKey( page.getApplication(), business, pageDto.getModule() ) == null )
                {
                    TWPDataModel content = new TWPDataModel();
                    content.setName( business );
                    content.setDescription( container );
                    content.setModule( pageDto.getModule() );
                    content.setSite( page.getApplication() );
                    menuBO.add( content );
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    protected String[] update( ServletContext servlet, String siteKey, String site, String module, String resource,
                               String content )
    {
        // A key beginning with "[" loses its first three characters before lookup, e.g. "[1]abc"
        // becomes "abc".
        if( StringUtils.hasLength( siteKey ) && siteKey.startsWith( "[" ) )
        {
            siteKey = siteKey.substring( 3 );
        }
        // Example: a page with syntax "S" and content "C" becomes "#fzone", then its attribute
        // markup, then "\nS\nC\n#end".
        StringBuffer template = new StringBuffer( "#fzone" );
        // With the query marker, a missing page gives empty content, not the marker string.
        if( "INETCLOUD-REQUESTED".equals( content ) && StringUtils.hasLength( siteKey ) )
        {
            FlutterPage page = pageBO.load( siteKey );
            if( page != null )
            {
                DesignPageUtil.attributeMakeup( template, page.getAttributes() );
                if( StringUtils.hasLength( page.getSyntax() ) )
                {
                    template.append( "\n" + page.getSyntax() + "\n" );
                }
                template.append( page.getContent() );
                template.append( "\n#end" );
                content = template.toString();
            }
            else
            {
                content = "";
            }
        }
        else if( StringUtils.hasLength( siteKey ) )
        {
            FlutterPage page = pageBO.load( siteKey );
            if( page != null )
            {
                DesignPageUtil.attributeMakeup( template, page.getAttributes() );
                if( StringUtils.hasLength( page.getSyntax() ) )
                {
                    template.append( "\n" + page.getSyntax() + "\n" );
                }
                template.append( page.getContent() );
            }
            template.append( "\n#end" );
            content = template.toString();
        }
        logger.debug( "Flutter page {} content : {}", resource, content );
        // Returns the key after prefix removal, together with the built content.
        return new String[] { siteKey, content };
    }

    /**
     * init the flutter compile.
     */
    public void init()
    {
        // Sends a FlutterMessage for the current application through broadcast, so the initial
        // compile uses the same path as later messages.
        broadcast( new FlutterMessage( WebContext.INSTANCE.cache().getApplication(), false, true ) );
    }

    /**
     * {@inheritDoc}
     */
    public void broadcast( Object message )
    {
        // Other message types, and messages for other applications, are ignored.
        if( message instanceof FlutterMessage )
        {
            FlutterMessage widget = (FlutterMessage)message;
            if( widget.getApplication().equals( WebContext.INSTANCE.cache().getApplication() ) )
            {
                // Widget records are handled first and only when the message concerns widgets.
                // Removal evicts each widget key from the widget cache and runs the widget handler
                // with null content; otherwise each stored widget is recompiled through
                // fulterBuilder.
                if( widget.isWidget() )
                {
                    if( widget.isRemove() )
                    {
                        List<String> pages = pageBO.queryIds( widget.getApplication(), true );
                        if( !CollectionUtils.isEmpty( pages ) )
                        {
                            for( String key : pages )
                            {
                                WidgetManager.INSTANCE.cache( false ).removeItem( key );
                                widgetHdl.execute( null, WebContext.INSTANCE.cache().getSiteID(), key, null, null );
                            }
                        }
                    }
                    else
                    {
                        SearchDTO pageDto = pageBO.query( widget.getApplication(), true );
                        if( pageDto != null && pageDto.getTotal() > 0 )
                        {
                            for( FlutterPage page : (List<FlutterPage>)pageDto.getItems() )
                            {
                                fulterBuilder( page );
                            }
                        }
                    }
                }
                // Runs for every accepted message, widget or not, so pages are refreshed after any
                // widget work. Removal evicts each page key and executes it with null content;
                // otherwise each stored page is rebuilt.
                if( widget.isRemove() )
                {
                    List<String> pages = pageBO.queryIds( widget.getApplication(), false );
                    if( !CollectionUtils.isEmpty( pages ) )
                    {
                        for( String key : pages )
                        {
                            PageManager.INSTANCE.cache( false ).removeItem( key );
                            execute( null, WebContext.INSTANCE.cache().getSiteID(), key, null, null );
                        }
                    }
                }
                else
                {
                    SearchDTO pageDto = pageBO.query( widget.getApplication(), false );
                    if( pageDto != null && pageDto.getTotal() > 0 )
                    {
                        for( FlutterPage page : (List<FlutterPage>)pageDto.getItems() )
                        {
                            fulterBuilder( page );
                        }
                    }
                }
            }
        }
    }

    /**
     * fulter builder..
     * 
     * @param page to be rebuild.
     */
    private void fulterBuilder( FlutterPage page )
    {
        // Records with empty content are skipped. A name without a leading "/" gets one, e.g.
        // "home" becomes "/home". Widgets go to the widget cache and handler and pages to this
        // handler, and the cache entry is removed before execute runs.
        if( StringUtils.hasLength( page.getContent() ) )
        {
            try
            {
                if( page.isWidget() )
                {
                    WidgetManager.INSTANCE.cache( false ).removeItem( page.getUuid() );
                    widgetHdl.execute( null, page.getUuid(), WebContext.INSTANCE.cache().getSiteID(),
                                       page.getApplication(),
                                       page.getName().startsWith( "/" ) ? page.getName() : "/" + page.getName(),
                                       page.getContent() );
                }
                else
                {
                    PageManager.INSTANCE.cache( false ).removeItem( page.getUuid() );
                    execute( null, page.getUuid(), WebContext.INSTANCE.cache().getSiteID(), page.getApplication(),
                             page.getName().startsWith( "/" ) ? page.getName() : "/" + page.getName(),
                             page.getContent() );
                }
            }
            catch( Throwable th )
            {
                // Any Throwable is logged and swallowed, so one bad record does not stop the
                // broadcast loop from rebuilding the rest.
                logger.error( "Flutter {} compile error.", page.getName(), th );
            }
        }
    }

}
