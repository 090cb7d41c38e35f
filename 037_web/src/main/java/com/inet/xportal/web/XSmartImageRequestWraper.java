/*
 * Rewrites image request paths of the form /id/type.ext into a resource path chosen by the image
 * factory registered for that type and the site. The first call to getRequestURI or getServletPath
 * computes the new path and caches it. getRequestURI then adds the web context in front of it,
 * getServletPath returns it bare, and paths that do not match come back unchanged.
 */
package com.inet.xportal.web;

import com.inet.xportal.web.cache.ImageFactoryManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.ImageMagicFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * The wrapping request that maps image paths through the registered image factories.
 */
public final class XSmartImageRequestWraper extends SecuredBaseWraper {    
    /**
     * The groups capture the id (letters, digits, hyphens), the type (letters, hyphens) and the
     * extension; the unescaped dot between type and extension accepts any single character. For
     * /img/ab12/logo.png they are ab12, logo and png.
     */
    protected static final Pattern patternImage = Pattern.compile("/([a-zA-Z0-9-]*)/([a-zA-Z-]*).([a-zA-Z]*)$");
    
    /**
     * Whichever getter runs first supplies the input to the rewrite, and the other getter reuses
     * its result.
     */
    private String newPath = null;
    private final String siteID;
    
    public XSmartImageRequestWraper(HttpServletRequest request, String siteID) {
        super(request);

        this.siteID = siteID;
    }

    /**
     * Exactly one slash joins the web context and the new path in every case. For example, web
     * context /app and new path res/logo.png give /app/res/logo.png.
     */
    @Override    
    public String getRequestURI() {
        String uri = super.getRequestURI();
        LOG.debug("Resource path {}", uri);
        if(newPath == null)
            newPath = getCloudResource(uri);
        
        if(newPath.equals(uri)){
            LOG.debug("Path: {}", uri);
            return uri;
        }
        
        LOG.debug("New path: {}", newPath);
        if(WebContext.INSTANCE.cache().getWebContext().endsWith("/")){
            if(newPath.startsWith("/"))
                return WebContext.INSTANCE.cache().getWebContext() + newPath.substring(1);

            return WebContext.INSTANCE.cache().getWebContext() + newPath;
        }else{
            if(newPath.startsWith("/"))
                return WebContext.INSTANCE.cache().getWebContext() + newPath;

            return WebContext.INSTANCE.cache().getWebContext() + "/" + newPath;
        }
    }

    @Override    
    public String getServletPath() {
        String servletPath = super.getServletPath();
        if(newPath == null)
            newPath = getCloudResource(servletPath);        

        // The servlet path is left alone when the rewrite result equals the unchanged request URI.
        if(newPath.equals(super.getRequestURI()))
            return servletPath;

        LOG.debug("getServletPath: {}", newPath);
        return newPath;
    }

    /**
     * The factory's result gives the directory in slot 0, the file name in slot 1 and, optionally,
     * a replacement extension in slot 2. For example, a result of res/s1 and logo with extension
     * png gives res/s1/logo.png. A missing factory, or a result shorter than two, returns the path
     * unchanged.
     */
    private String getCloudResource(String path) {
        Matcher matcher = patternImage.matcher(path);

        if (matcher.find()) {
            String sid = matcher.group(1);
            String type = matcher.group(2);
            String ext = matcher.group(3);

            if (ImageFactoryManager.INSTANCE.factory().contains(type)) {
                ImageMagicFactory sf = ImageFactoryManager.INSTANCE.factory().getItem(type);
                if(sf != null){
                    String[] ret = sf.resource(sid, ext, siteID);

                    if (ret != null && ret.length >= 2) {
                        if (ret.length >= 3) {
                            ext = ret[2];
                        }

                        LOG.debug("Found: {}/{}", ret[0], ret[1]);

                        return ret[0] + "/" + ret[1] + "." + ext;
                    }
                }
            }
        }

        return path;
    }
}
