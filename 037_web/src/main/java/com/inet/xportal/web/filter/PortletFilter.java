/*
 * Hosts the Struts dispatcher for the portal as a servlet filter and feeds it actions registered
 * at runtime in StrutsActionManager. On init it reads the encoding and site prefix parameters,
 * then builds a Dispatcher lazily through strutsInit, which registers one package per action
 * namespace. Each package inherits from tiles-default and, in production, carries global error
 * results. The shared volatile prepare field holds the live dispatcher; the protected helpers used
 * while serving a request read it, and destroy followed by strutsInit, driven by inject, swap it
 * for a rebuilt one. doFilter itself only resolves a GeoIP location and caches it in the session.
 */
package com.inet.xportal.web.filter;

import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.GeoIPManager;
import com.inet.xportal.web.cache.GlobalErrorManager;
import com.inet.xportal.web.cache.ResultActionManager;
import com.inet.xportal.web.cache.StrutsActionManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.Browser;
import com.inet.xportal.web.data.ErrorDTO;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.struts.StrutsActionDTO;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.maxmind.geoip.Location;
import com.opensymphony.xwork2.config.Configuration;
import com.opensymphony.xwork2.config.entities.ActionConfig;
import com.opensymphony.xwork2.config.entities.ExceptionMappingConfig;
import com.opensymphony.xwork2.config.entities.InterceptorConfig;
import com.opensymphony.xwork2.config.entities.PackageConfig;
import com.opensymphony.xwork2.config.entities.ResultConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.util.StringUtils;
import org.apache.struts2.StrutsStatics;
import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.dispatcher.ExecuteOperations;
import org.apache.struts2.dispatcher.InitOperations;
import org.apache.struts2.dispatcher.filter.FilterHostConfig;
import org.apache.struts2.dispatcher.mapper.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PortletFilter
    implements StrutsStatics, Filter
{

    protected static final Logger LOG = LoggerFactory.getLogger( PortletFilter.class );

    /**
     * Live request-preparation state wrapping the dispatcher. It is null before the first
     * successful strutsInit, after destroy, and when initialization found no configuration. It is
     * volatile so a rebuild by inject on one thread is seen by request threads, and every reader
     * copies it into a local before the null check so a concurrent destroy cannot null it between
     * the check and the use.
     */
    private volatile CloudPrepareOperations prepare = null;

    /**
     * Kept from init so postInit receives the same FilterConfig the container passed in.
     */
    private FilterConfig filterConfig;

    /**
     * Struts view of the filter config; strutsInit does nothing while this is null, so no
     * dispatcher can be built before init runs.
     */
    private FilterHostConfig config;

    /**
     * Rebuilt together with prepare on every strutsInit and handed to it whenever a URL is tested
     * for exclusion.
     */
    private List<Pattern> excludedPatterns = null;

    /**
     * Default used unless the XPORTAL_ENCODING init parameter is present and non-empty.
     */
    protected String encoding = "UTF-8";

    /**
     * Replaced in init by the firm.prefix parameter, falling back to this same default when that
     * parameter is missing or empty.
     */
    protected String sitePrefix = "smartcloud";

    /**
     * Resolved once from the WebContext bean cache when the filter object is constructed, before
     * init runs.
     */
    protected final PushEventBO eventBO = WebContext.INSTANCE.cache().getBean( PushEventBO.class );

    /**
     * May be null; init registers this filter with it only when it is present.
     */
    protected final StaticResourceCache resCacheBO =
        WebContext.INSTANCE.cache().getBean( StaticResourceCache.class );

    @Override
    public void init( FilterConfig filterConfig )
        throws ServletException
    {
        PortletFilter.LOG.debug( "Initiate icloud filter... " );

        this.filterConfig = filterConfig;

        // Must be set before contextInit, since strutsInit skips all work while config is null.
        config = new FilterHostConfig( filterConfig );

        // The encoding keeps its default when the parameter is absent or empty.
        String encp = filterConfig.getInitParameter( "XPORTAL_ENCODING" );
        if ( StringUtils.hasLength( encp ) )
        {
            encoding = encp;
        }

        sitePrefix = filterConfig.getInitParameter( "firm.prefix" );
        if ( !StringUtils.hasLength( sitePrefix ) )
        {
            sitePrefix = "smartcloud";
        }

        LOG.debug( "Context preparing ... " );
        // Builds the dispatcher once through contextInit, which subclasses can override.
        // inject(false) then discards it and builds it again, broadcasting the reload to the
        // cluster when the action count did not drop.
        contextInit();

        inject( false );

        // Removes the module folder under the web path at startup; an IOException from the delete
        // is ignored so startup continues.
        String recycle_path = FileUtil.pathBuilder( WebContext.INSTANCE.cache().getWebPath(), new String[] { "module" } );
        try
        {
            FileUtil.deleteFolder( new File( recycle_path ) );
        }
        catch ( IOException e )
        {
            // do nothing
        }

        if ( resCacheBO != null )
        {
            // Gives the static resource cache a reference back to this filter.
            resCacheBO.setFilter( this );
        }

    }

    private InitOperations createInitOperations()
    {
        return new InitOperations();
    }

    private CloudPrepareOperations createPrepareOperations( Dispatcher dispatcher )
    {
        return new CloudPrepareOperations( dispatcher );
    }

    /**
     * Calls strutsInit first so a dispatcher is built on demand. Returns null when building failed
     * or found no configuration; executeStaticResourceRequest and executeAction both accept that
     * null and then do nothing.
     */
    protected final ExecuteOperations createExecuteOperations()
    {
        strutsInit();

        CloudPrepareOperations prepare = this.prepare;
        if ( prepare != null )
        {
            return new ExecuteOperations( prepare.getDispatcher() );
        }
        return null;
    }

    /**
     * Hook run by strutsInit right after a new dispatcher is adopted; empty here, so subclasses
     * can add setup that needs the dispatcher.
     */
    protected void postInit( Dispatcher dispatcher, FilterConfig filterConfig )
    {

    }

    /**
     * Called once from init; by default it only builds the dispatcher.
     */
    protected void contextInit()
    {
        strutsInit();
    }

    /**
     * Returns false whenever no dispatcher could be built, so requests are then treated as not
     * excluded.
     */
    protected final boolean isUrlExcluded( HttpServletRequest request )
    {
        strutsInit();

        CloudPrepareOperations prepare = this.prepare;
        if ( prepare != null )
        {
            return prepare.isUrlExcluded( request, excludedPatterns );
        }
        return false;
    }

    /**
     * Any Throwable from Struts is reported as false, the same value as for a null operations
     * object. The caller therefore treats the request as not served as a static resource and goes
     * on.
     */
    protected final boolean executeStaticResourceRequest( HttpServletRequest request, HttpServletResponse response,
                                                          ExecuteOperations operations )
    {
        if ( operations != null )
        {
            try
            {
                return operations.executeStaticResourceRequest( request, response );
            }
            catch ( Throwable e )
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs the Struts request-preparation steps in order and returns a two-element array. Index 0
     * holds the ActionMapping, which may be null, and index 1 the wrapped request, which callers
     * must use in place of the original. When there is no dispatcher, wrapping yields null, or the
     * lookup throws, the original request is passed down the chain and null is returned. A null
     * result therefore means the chain has already run.
     */
    protected final Object[] strutsActionMapping( HttpServletRequest request, HttpServletResponse response,
                                                  FilterChain chain )
        throws ServletException, IOException
    {
        strutsInit();

        CloudPrepareOperations prepare = this.prepare;
        if ( prepare == null )
        {
            chain.doFilter( request, response );
            return null;
        }

        // 0. Set the request and response encoding on the request
        prepare.setEncodingAndLocale( request, response );
        LOG.debug( "setEncodingAndLocale {}", prepare );

        // 1. Create action context
        prepare.createActionContext( request, response );
        LOG.debug( "createActionContext {}", prepare );

        // 2. Bind the action context stack to the threads
        prepare.assignDispatcherToThread();
        LOG.debug( "assignDispatcherToThread {}", prepare );

        // 3. Check for multipart request
        LOG.debug( "Struts wrap request {}", prepare );
        // The wrapped request is the one used for the lookup and returned to the caller; a null
        // result falls back to the unwrapped chain.
        HttpServletRequest wrappedRequest = prepare.wrapRequest( request );
        if ( wrappedRequest == null )
        {
            chain.doFilter( request, response );
            return null;
        }

        // 4. Lookup ActionMapping from request
        try
        {
            // The true flag makes Struts look the mapping up again rather than reuse one already
            // stored on the request.
            return new Object[] { prepare.findActionMapping( wrappedRequest, response, true ), wrappedRequest };
        }
        catch ( Throwable e )
        {
            // Any lookup failure is swallowed, and the request simply continues down the chain
            // without Struts.
            chain.doFilter( request, response );
            return null;
        }
    }

    /**
     * Does nothing when operations is null, that is, when createExecuteOperations found no
     * dispatcher.
     */
    protected final void executeAction( HttpServletRequest request, HttpServletResponse response,
                                        ExecuteOperations operations, ActionMapping mapping )
        throws ServletException
    {

        if ( operations != null )
        {
            operations.executeAction( request, response, mapping );
        }
    }

    /**
     * Releases the per-request state set up by strutsActionMapping; it does nothing when no
     * dispatcher exists.
     */
    protected final void cleanupRequest( HttpServletRequest request )
    {
        CloudPrepareOperations prepare = this.prepare;
        if ( prepare != null )
        {
            prepare.cleanupRequest( request );
        }
    }

    /**
     * Builds and adopts a dispatcher only when none is live and init has supplied config, so once
     * one exists, repeated calls from the request helpers cost only a null check. Setup runs in a
     * fixed order: runtime actions are registered, then static content loading and exclusion
     * patterns are set up, and only then is prepare assigned and postInit called.
     */
    private void strutsInit()
    {
        if ( prepare == null && config != null )
        {
            InitOperations init = createInitOperations();
            Dispatcher du = null; // Dispatcher utility
            try
            {
                du = init.initDispatcher( config );
                // If Struts yields no dispatcher, configuration manager or configuration, prepare
                // stays null and every helper falls back to its no-dispatcher behaviour.
                if ( du != null && du.getConfigurationManager() != null )
                {
                    Configuration configuration = du.getConfigurationManager().getConfiguration();
                    if ( configuration != null )
                    {
                        // Adds the runtime packages and rebuilds the runtime configuration before
                        // anything reads action mappings.
                        register( configuration );
                        init.initStaticContentLoader( config, du );
                        excludedPatterns = init.buildExcludedPatternsList( du );

                        // Assigned only after packages, static content and exclusion patterns are
                        // in place, so readers of the volatile field see them complete.
                        prepare = createPrepareOperations( du );

                        postInit( du, filterConfig );
                    }

                }
            }
            finally
            {
                // Runs whether setup succeeded or threw, and the init phase is always closed. A
                // dispatcher that was not adopted as prepare, because configuration was missing or
                // an exception occurred, is cleaned up so it is not left half-initialized; errors
                // from that cleanup are ignored.
                if ( du != null )
                {
                    du.cleanUpAfterInit();
                    CloudPrepareOperations current = prepare;
                    if ( current == null || current.getDispatcher() != du )
                    {
                        try
                        {
                            du.cleanup();
                        }
                        catch ( Throwable e )
                        {
                        }
                    }
                }
                // Always releases the InitOperations state, even when no dispatcher was created.
                init.cleanup();
            }

        }
    }

    /**
     * Handles only HTTP requests, and computes the location once per session. When the session has
     * no __location and the browser reports a remote address, the location comes from GeoIP, then
     * from the default location, then from an empty Location, and is stored in the session.
     */
    @Override
    public void doFilter( ServletRequest req, ServletResponse res, FilterChain chain )
        throws IOException, ServletException
    {
        if ( isHttpRequest( req ) )
        {
            final HttpServletRequest request = (HttpServletRequest) req;
            Browser browser = HttpRequestUtil.getBrowser( request );
            // getSession() with no argument creates a session when none exists, so each HTTP
            // request passing here ends up with one.
            Location location = (Location) request.getSession().getAttribute( "__location" );
            if ( location == null && browser != null && StringUtils.hasLength( browser.getRemoteAddr() ) )
            {
                // A missing GeoIP database is treated like a lookup that found nothing.
                location = GeoIPManager.INSTANCE.getGeoIP() == null ? null
                                : GeoIPManager.INSTANCE.getGeoIP().getLocation( browser.getRemoteAddr() );
                if ( location == null )
                {
                    location = GeoIPManager.INSTANCE.getDefLocation();
                    if ( location == null )
                    {
                        // An empty Location is stored rather than null, so later requests in the
                        // same session skip the lookup even when nothing could be resolved.
                        location = new Location();
                    }
                }
                request.getSession( true ).setAttribute( "__location", location );
            }

        }
    }

    /**
     * By default any HttpServletRequest qualifies; subclasses can narrow what doFilter handles.
     */
    protected boolean isHttpRequest( ServletRequest req )
    {
        return req instanceof HttpServletRequest;
    }

    /**
     * Tears down and rebuilds the dispatcher so that actions newly added to StrutsActionManager
     * are registered. With local false, the cache size is sampled before the rebuild and compared
     * after it, and a message naming StaticResourceCache is broadcast when the count did not
     * shrink. For example, 40 before and 42 after broadcasts, while 40 before and 38 after does
     * not. With local true, the count is not read and nothing is broadcast.
     */
    public void inject( boolean local )
    {

        int actionsize = -1;
        if ( !local )
        {
            actionsize = StrutsActionManager.INSTANCE.cacheSize();
        }

        // Order matters: destroy clears prepare, which is what lets strutsInit build a fresh
        // dispatcher instead of returning at once.
        destroy();
        strutsInit();

        if ( !local && actionsize <= StrutsActionManager.INSTANCE.cacheSize() )
        {
            MessageBroadcaster.INSTANCE.broadcast( new ClusterMessage<UUIDMessage>( StaticResourceCache.class,
                                                                                    new UUIDMessage( "", "" ) ) );
        }

    }

    /**
     * Failures while cleaning up the dispatcher are swallowed, so prepare is always reset to null
     * and the next strutsInit can build a new one.
     */
    public final void destroy()
    {

        if ( prepare != null )
        {
            try
            {
                prepare.cleanupDispatcher();
            }
            catch ( Throwable e )
            {
            }
        }
        prepare = null;

    }

    /**
     * Builds one PackageConfig per action namespace from the StrutsActionManager cache and adds
     * them all to the live configuration. An xportal package is always created, and every package
     * inherits from tiles-default. Each namespace gets its own package the first time it appears
     * and reuses it afterwards; actions a and b in namespace crm both land in one package with
     * namespace /crm.
     */
    protected final void register( Configuration configuration )
    {
        PackageConfig tiles_package = configuration.getPackageConfig( "tiles-default" );

        PortletFilter.LOG.info( "Actions {} register process !", tiles_package );

        Hashtable<String, PackageConfig.Builder> packageBuilders = new Hashtable<String, PackageConfig.Builder>();
        // Seeded before the loop, so an action whose namespace is xportal is added to this package
        // rather than to a new one.
        packageBuilders.put( "xportal", packageBuilder( new PackageConfig[] { tiles_package }, "xportal", "xportal" ) );

        for ( String key : StrutsActionManager.INSTANCE.getKeys() )
        {
            StrutsActionDTO action = StrutsActionManager.INSTANCE.getItem( key );
            if ( !packageBuilders.containsKey( action.getNamespace() ) )
            {
                packageBuilders.put( action.getNamespace(), packageBuilder( new PackageConfig[] { tiles_package },
                                                                            action.getNamespace(),
                                                                            action.getNamespace() ) );
            }
            PackageConfig.Builder packageBuilder = packageBuilders.get( action.getNamespace() );
            // The builder keeps actions in a map by name, so the last cached entry with a given
            // name in a namespace wins.
            packageBuilder.addActionConfig( action.getAction(),
                                            actionBuilder( action.getNamespace(), action.getAction(),
                                                           action.getClazz(), action.getResult(), action.getLocation() ) );

        }

        for ( String key : packageBuilders.keySet() )
        {
            configuration.addPackageConfig( key, packageBuilders.get( key ).build() );
        }

        PortletFilter.LOG.info( "Rebuild this configuration." );
        // Packages added after the runtime configuration was built only take effect once it is
        // rebuilt here.
        configuration.rebuildRuntimeConfiguration();

    }

    /**
     * Outside production nothing is added and false is returned. In production, each
     * GlobalErrorManager entry with a URI becomes a global redirect result named after its key and
     * pointing at that URI. If the entry also names an exception class, that class is mapped to
     * the same result; an entry without a URI is skipped even when it has a class. A true return
     * only reports production mode, not that anything was added.
     */
    protected final boolean globalErrorBuilder( PackageConfig.Builder packageBuilder )
    {
        if ( ConfigureLoader.INSTANCE.production() )
        {
            List<ExceptionMappingConfig> exceptions = new ArrayList<ExceptionMappingConfig>();
            Map<String, ResultConfig> results = new HashMap<String, ResultConfig>();
            for ( String key : GlobalErrorManager.INSTANCE.cache().getKeys() )
            {
                ErrorDTO error = GlobalErrorManager.INSTANCE.cache().getItem( key );
                if ( StringUtils.hasLength( error.getUri() ) )
                {
                    results.put( key,
                                 new ResultConfig.Builder( key, ResultActionManager.INSTANCE.cache().getItem( "redirect" ) ).addParam( "location",
                                                                                                                                       error.getUri() ).build() );
                    if ( StringUtils.hasLength( error.getClazz() ) )
                    {
                        exceptions.add( new ExceptionMappingConfig.Builder( key, error.getClazz(), key ).build() );
                    }
                }
            }
            if ( results.size() > 0 )
            {
                packageBuilder.addGlobalResultConfigs( results );
            }
            if ( exceptions.size() > 0 )
            {
                packageBuilder.addGlobalExceptionMappingConfigs( exceptions );
            }
            return true;
        }
        return false;
    }

    /**
     * The package name and the namespace are passed separately, and the namespace gains a leading
     * slash, so crm becomes /crm. Each package declares a json interceptor backed by the Struts
     * JSON plugin class, then the given parents, then the global error results. A null or empty
     * parents array gives a package with no parent.
     */
    protected final PackageConfig.Builder packageBuilder( PackageConfig[] parents, String name, String namespace )
    {
        PackageConfig.Builder packageBuilder = new PackageConfig.Builder( name ).namespace( String.format(
                                                                                                                                    "/%s",
                                                                                                                                    namespace ) );
        packageBuilder.addInterceptorConfig( new InterceptorConfig.Builder( "json",
                                                                            "org.apache.struts2.json.JSONInterceptor" ).build() );
        if ( parents != null && parents.length > 0 )
        {
            for ( PackageConfig parent : parents )
            {
                packageBuilder.addParent( parent );
            }
        }
        globalErrorBuilder( packageBuilder );
        return packageBuilder;
    }

    /**
     * The result name picks the result type from ResultActionManager, falling back to the
     * dispatcher type when the name is unknown, and also selects the parameter set of the success
     * result. Every branch adds a redirect result whose location is the action's url property.
     * result must not be null, since the later branches call startsWith on it.
     */
    protected final ActionConfig actionBuilder( String namespace, String action, String clazz, String result,
                                                String location )
    {

        ActionConfig.Builder actionBuilder = null;

        String result_type = ResultActionManager.INSTANCE.cache().getItem( result );
        if ( !StringUtils.hasLength( result_type ) )
        {
            result_type = ResultActionManager.INSTANCE.cache().getItem( "dispatcher" );
        }

        // Stream results read their body from the action's inputStream property and take content
        // type, disposition and caching from action properties.
        if ( "stream".equals( result ) )
        {
            actionBuilder =
                new ActionConfig.Builder( namespace, action, clazz ).addResultConfig( new ResultConfig.Builder( "success",
                                                                                                                                        result_type ).addParam( "inputName",
                                                                                                                                                                "inputStream" ).addParam( "contentType",
                                                                                                                                                                                          "${contentType}" ).addParam( "contentDisposition",
                                                                                                                                                                                                                       "${contentDispostion}" ).addParam( "allowCaching",
                                                                                                                                                                                                                                                          "${allowCaching}" ).build() ).addResultConfig( new ResultConfig.Builder( "redirect",
                                                                                                                                                                                                                                                                                                                   ResultActionManager.INSTANCE.cache().getItem( "redirect" ) ).addParam( "location",
                                                                                                                                                                                                                                                                                                                                                                                          "${url}" ).build() );

        }
        else
            if ( "stream-cache".equals( result ) )
            {

                // Same as stream, except that a maxAge property replaces allowCaching.
                actionBuilder =
                    new ActionConfig.Builder( namespace, action, clazz ).addResultConfig( new ResultConfig.Builder( "success",
                                                                                                                                            result_type ).addParam( "inputName",
                                                                                                                                                                    "inputStream" ).addParam( "contentType",
                                                                                                                                                                                              "${contentType}" ).addParam( "contentDisposition",
                                                                                                                                                                                                                           "${contentDispostion}" ).addParam( "maxAge",
                                                                                                                                                                                                                                                              "${maxAge}" ).build() ).addResultConfig( new ResultConfig.Builder( "redirect",
                                                                                                                                                                                                                                                                                                                       ResultActionManager.INSTANCE.cache().getItem( "redirect" ) ).addParam( "location",
                                                                                                                                                                                                                                                                                                                                                                                              "${url}" ).build() );

            }
            else
                if ( "stream-http".equals( result ) )
                {

                    // Like stream, but without the inputName parameter.
                    actionBuilder =
                        new ActionConfig.Builder( namespace, action, clazz ).addResultConfig( new ResultConfig.Builder( "success",
                                                                                                                                                result_type ).addParam( "contentType",
                                                                                                                                                                        "${contentType}" ).addParam( "contentDisposition",
                                                                                                                                                                                                     "${contentDispostion}" ).addParam( "allowCaching",
                                                                                                                                                                                                                                        "${allowCaching}" ).build() ).addResultConfig( new ResultConfig.Builder( "redirect",
                                                                                                                                                                                                                                                                                                                 ResultActionManager.INSTANCE.cache().getItem( "redirect" ) ).addParam( "location",
                                                                                                                                                                                                                                                                                                                                                                                        "${url}" ).build() );

                }
                else
                    if ( "rss".equals( result ) )
                    {

                        // rss passes the action's service and mimeType properties to the result.
                        actionBuilder =
                            new ActionConfig.Builder( namespace, action, clazz ).addResultConfig( new ResultConfig.Builder( "success",
                                                                                                                                                    result_type ).addParam( "service",
                                                                                                                                                                            "${service}" ).addParam( "mimeType",
                                                                                                                                                                                                     "${mimeType}" ).build() ).addResultConfig( new ResultConfig.Builder( "redirect",
                                                                                                                                                                                                                                                                          ResultActionManager.INSTANCE.cache().getItem( "redirect" ) ).addParam( "location",
                                                                                                                                                                                                                                                                                                                                                 "${url}" ).build() );

                    }
                    else
                        if ( "xml".equals( result ) )
                        {

                            // xml passes only the service property.
                            actionBuilder =
                                new ActionConfig.Builder( namespace, action, clazz ).addResultConfig( new ResultConfig.Builder( "success",
                                                                                                                                                        result_type ).addParam( "service",
                                                                                                                                                                                "${service}" ).build() ).addResultConfig( new ResultConfig.Builder( "redirect",
                                                                                                                                                                                                                                                                    ResultActionManager.INSTANCE.cache().getItem( "redirect" ) ).addParam( "location",
                                                                                                                                                                                                                                                                                                                                           "${url}" ).build() );

                        }
                        else
                            if ( !result.startsWith( "json" ) && StringUtils.hasLength( location ) &&
                                 !"$$$__".equalsIgnoreCase( location ) )
                            {

                                // Reached by any other result that does not start with json and
                                // has a location other than the sentinel shown. The page then
                                // comes from the action's cloudPageID property, not from location
                                // itself. For example, result tiles with location home lands here,
                                // while json-mobile with the same location goes on to the next
                                // branch.
                                actionBuilder =
                                    new ActionConfig.Builder( namespace, action, clazz ).addResultConfig( new ResultConfig.Builder( "success",
                                                                                                                                                            result_type ).addParam( "location",
                                                                                                                                                                                    "${cloudPageID}" ).build() ).addResultConfig( new ResultConfig.Builder( "redirect",
                                                                                                                                                                                                                                                                        ResultActionManager.INSTANCE.cache().getItem( "redirect" ) ).addParam( "location",
                                                                                                                                                                                                                                                                                                                                               "${url}" ).build() );

                            }
                            else
                                if ( "json-mobile".equalsIgnoreCase( result ) || "json-flutter".equalsIgnoreCase( result )
                                     || "json-xform".equalsIgnoreCase( result ) )
                                {

                                    // These three JSON variants keep the cloudPageID location and
                                    // also enable gzip.
                                    actionBuilder =
                                        new ActionConfig.Builder( namespace, action, clazz ).addResultConfig( new ResultConfig.Builder( "success",
                                                                                                                                                                result_type ).addParam( "location",
                                                                                                                                                                                        "${cloudPageID}" ).addParam( "enableGZIP",
                                                                                                                                                                                                                     "true" ).build() ).addResultConfig( new ResultConfig.Builder( "redirect",
                                                                                                                                                                                                                                                                                                   ResultActionManager.INSTANCE.cache().getItem( "redirect" ) ).addParam( "location",
                                                                                                                                                                                                                                                                                                                                                                                          "${url}" ).build() );

                                }
                                else
                                {

                                    // Everything else, such as plain json or a result with no
                                    // usable location, gets a gzip-enabled success result with no
                                    // location.
                                    actionBuilder =
                                        new ActionConfig.Builder( namespace, action, clazz ).addResultConfig( new ResultConfig.Builder( "success",
                                                                                                                                                                result_type ).addParam( "enableGZIP",
                                                                                                                                                                                        "true" ).build() ).addResultConfig( new ResultConfig.Builder( "redirect",
                                                                                                                                                                                                                                                                      ResultActionManager.INSTANCE.cache().getItem( "redirect" ) ).addParam( "location",
                                                                                                                                                                                                                                                                                                                                             "${url}" ).build() );

                                }

        return actionBuilder.build();
    }
}
