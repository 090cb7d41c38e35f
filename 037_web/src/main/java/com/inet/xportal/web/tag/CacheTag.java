package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.deployer.FileDeployer;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.TemplateInitException;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.parser.node.Node;
import org.apache.velocity.runtime.resource.ContentResource;

/**
 * This block tag can cache the contents between {@code #cache()} and {@code #end}.
 * The cache key is read from the context variable built by {@link #cacheVariable(int)}; if no key is
 * found, the block is rendered without caching.
 * <p>
 * Integer parameters: expiry (0 = never expires), then two digits forming the cache level (default 1 each).
 * </p>
 *
 */
@XPortalCloudTag(name = "cache", type = TagType.BLOCK)
public class CacheTag extends CloudTag
{
    /**
     * cache variable name
     */
    private static String CACHE_VARIABLE = "%s_%d";

    /**
     * Kept from init so render can load cached content through the runtime's resource loader.
     */
    private RuntimeServices rs;
    
    /* 
     * (non-Javadoc)
     * @see org.apache.velocity.runtime.directive.Directive#init(org.apache.velocity.runtime.RuntimeServices, org.apache.velocity.context.InternalContextAdapter, org.apache.velocity.runtime.parser.node.Node)
     */
    @Override
    public void init(RuntimeServices rs, InternalContextAdapter context, Node node) throws TemplateInitException
    {
        this.rs =  rs;
        super.init(rs, context, node);
    }

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
     */
    @Override
    protected boolean render(List<Object> parameters, Writer internalWriter) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        // parameters.get(0) instanceof Integer
        int index = (parameters != null && parameters.size() > 0 ? (Integer) parameters.get(0) : 0);
        // The first parameter is the expiry, default 0. The level is two digits from parameters 2
        // and 3, default 1 each, e.g. #cache(60) reads "cache_11" and #cache(60, 2, 3) reads
        // "cache_23". Parameters must be Integers.
        int cacheLevel = (parameters != null && parameters.size() > 1 ? (Integer) parameters.get(1) : 1) * 10 + (parameters != null && parameters.size() > 2 ? (Integer) parameters.get(2) : 1);

        // look up the cache key
        String cacheKey = (String) getObject( cacheVariable(cacheLevel) );

        // Without a key in the context the tag returns true, so CloudTag renders the block
        // uncached.
        if (StringUtils.hasLength(cacheKey)) {
            // check whether the cache content exists
            if (WebContentManager.INSTANCE.cache().contains(cacheKey))
            {
                // The cache holds the name FileDeployer returned, and the content is loaded
                // through getContent. If it is missing or cannot be processed, the block is
                // rendered and cached again.
                String cacheValu = WebContentManager.INSTANCE.cache().getItem(cacheKey);
                // check if cache pointer is valid
                if (StringUtils.hasLength(cacheValu)) {
                    ContentResource textResource = rs.getContent(cacheValu);
                    if (textResource!= null && textResource.process() ) {
                        internalWriter.write( (String) textResource.getData() );
                        return false;
                    }
                }
            }


            // get cache content
            StringWriter stringWriter = new StringWriter();
            try {
                // Block output is written to the page and also kept for deploying.
                nestedRender(stringWriter);
                internalWriter.write(stringWriter.toString());
            } finally {
                IOUtils.closeQuietly(stringWriter);
            }
            
            // deploy to a file
            String contentValue = FileDeployer.cache(cacheKey, stringWriter.toString());

            // 0 stores without expiry; any other value is passed as the expiry.
            if (index == 0)
            {
                // never expires
                WebContentManager.INSTANCE.cache().setItem(cacheKey, contentValue);
            } else
            { // ohterwise, expire
                WebContentManager.INSTANCE.cache().setItem(cacheKey, contentValue, index);
            }
            // Returning false stops CloudTag from rendering the block a second time.
            return false;
        }
        return true;
    }
    
    /**
     * @param level cache level
     * @return variable name 
     */
    public static String cacheVariable(int level)
    {
     
        // E.g. level 11 gives "cache_11".
        return String.format(CACHE_VARIABLE, "cache", level);
    }

}
