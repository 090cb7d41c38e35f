/*
 * Wraps an HttpServletRequest so that cookies, the request URI, the servlet path and the requested
 * session id are checked against whitelist regular expressions before callers see them. The URI
 * and servlet path first have xurlPath swapped for the extension held by the XUriManager cache.
 * When the ConfigureLoader xssattack flag is on, a value that fails its pattern is returned as "".
 * Otherwise a value ending in prefix has prefix mapped to actUri. Cookies are filtered whether or
 * not the flag is on. prefix and actUri are not set here, and while prefix is null or empty the
 * mapping step is skipped.
 */
package com.inet.xportal.web;

import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.shiro.util.StringUtils;

/**
 * Request wrapper that filters cookies, URIs, servlet paths and session ids
 * against whitelisting patterns.
 */
public class SecuredRequestAbstraction
    extends HttpServletRequestWrapper
{

    /**
     * Anchored with ^ and $, so find() only succeeds when the whole string matches. The * also
     * lets an empty path pass.
     */
    protected static final Pattern HTTPServletPathPattern = Pattern.compile( "^[a-zA-Z0-9.\\-\\/_]*$" );

    /**
     * Cookie names must be 1 to 64 letters, digits, hyphens or underscores.
     */
    protected static final Pattern HTTPCookieNamePattern = Pattern.compile( "^[a-zA-Z0-9\\-_]{1,64}$" );

    protected static final Pattern HTTPCookieValuePattern = Pattern.compile( "^[a-zA-Z0-9\\-\\/+=_ ]*$" );

    protected static final Pattern HTTPHeaderNamePattern = Pattern.compile( "^[a-zA-Z0-9\\-_]{1,64}$" );

    /**
     * Also used to vet a cookie's domain and path before they are copied.
     */
    protected static final Pattern HTTPHeaderValuePattern = Pattern.compile( "^[a-zA-Z0-9()\\-=\\*\\.\\?;,+\\/:&_ ]*$" );

    /**
     * Lower-case letters fail this pattern, so an id such as "abc123def0" is rejected.
     */
    protected static final Pattern HTTPJSESSIONIDPattern = Pattern.compile( "^[A-Z0-9]{10,32}$" );

    /**
     * Unlike the servlet path pattern, the URI must start with "/", so an empty URI fails.
     */
    protected static final Pattern HTTPURIPattern = Pattern.compile( "^/[a-zA-Z0-9.\\-_/]*$" );

    protected static final Pattern HTTPParameterNamePattern = Pattern.compile( "^[a-zA-Z0-9_\\-]{1,64}$" );

    /**
     * Substring that getRequestURI and getServletPath replace with the cache extension. A null or
     * empty value skips the replacement.
     */
    protected String xurlPath;

    /**
     * Suffix that, once the URI or servlet path passes its check, is replaced by actUri.
     */
    protected String prefix;

    protected String actUri;
    
    public SecuredRequestAbstraction( HttpServletRequest request , String xurlPath )
    {
        super( request );
        this.xurlPath = xurlPath;
    }

    @Override
    public Cookie[] getCookies()
    {
        final Cookie[] cookies = super.getCookies();
        if ( cookies == null )
        {
            // Gives callers an empty array instead of null when the request has no cookies.
            return new Cookie[0];
        }
        List<Cookie> results = new ArrayList<Cookie>();
        for ( final Cookie cookie : cookies )
        {
            // A cookie whose name or value fails is dropped entirely. For example, a value
            // containing "%" or ";" is not allowed by the value pattern.
            if ( HTTPCookieNamePattern.matcher( cookie.getName() ).find() && HTTPCookieValuePattern.matcher( cookie.getValue() ).find() )
            {
                final int maxAge = cookie.getMaxAge();
                final String domain = cookie.getDomain();
                final String path = cookie.getPath();
                // The copy carries only the name, the value, maxAge, and the domain and path when
                // each of those is valid. Other cookie attributes are not copied.
                final Cookie copy = new Cookie( cookie.getName(), cookie.getValue() );
                copy.setMaxAge( maxAge );
                if ( domain != null && HTTPHeaderValuePattern.matcher( domain ).find() )
                {
                    copy.setDomain( domain );
                }
                if ( path != null && HTTPHeaderValuePattern.matcher( path ).find() )
                {
                    copy.setPath( path );
                }
                results.add( copy );
            }
        }
        return results.toArray( new Cookie[results.size()] );
    }
    
    @Override
    public String getRequestURI()
    {
        String requestURI = super.getRequestURI();
        if ( StringUtils.hasLength( xurlPath ) )
        {
            // String.replace changes every occurrence of xurlPath, not only a trailing one.
            requestURI = requestURI.replace( xurlPath, XUriManager.INSTANCE.cache().getExtension() );
        }
        // A failing URI becomes "", not null, so callers still get a string.
        if ( ConfigureLoader.INSTANCE.xssattack() && ( !HTTPURIPattern.matcher( requestURI ).find() ) )
        {
            return "";
        }
        else if ( StringUtils.hasLength( prefix ) && requestURI.endsWith( prefix ) )
        {
            // endsWith only decides whether to map, but replace rewrites every occurrence of
            // prefix. With prefix "/a", the URI "/a/x/a" has both occurrences replaced by actUri.
            return requestURI.replace( prefix , actUri );
        }
        else
        {
            return requestURI;
        }
    }
    
    @Override
    public String getServletPath()
    {
        String servletPath = super.getServletPath();
        if ( StringUtils.hasLength( xurlPath ) )
        {
            servletPath = servletPath.replace( xurlPath, XUriManager.INSTANCE.cache().getExtension() );
        }
        // The servlet path pattern does not require a leading "/", and it accepts "".
        if ( ConfigureLoader.INSTANCE.xssattack() && ( !HTTPServletPathPattern.matcher( servletPath ).find() ) )
        {
            return "";
        } 
        else if ( StringUtils.hasLength( prefix ) && servletPath.endsWith( prefix ) )
        {
            return servletPath.replace( prefix , actUri );
        }
        else
        {
            return servletPath;
        }
    }

    @Override
    public String getRequestedSessionId()
    {
        // With the flag off, the container's session id is returned unchecked.
        if ( !ConfigureLoader.INSTANCE.xssattack() )
        {
            return super.getRequestedSessionId();
        }
        final String value = super.getRequestedSessionId();
        // null means no id was requested and passes through. An id that is not 10 to 32 upper-case
        // letters or digits becomes "", not null.
        if ( value == null || HTTPJSESSIONIDPattern.matcher( value ).find() )
        {
            return value;
        }
        return "";
    }
    
}
