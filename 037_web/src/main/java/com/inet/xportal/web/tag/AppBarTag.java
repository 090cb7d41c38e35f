/*
 * Renders the application bar for an ApplicationBarAction. If the web content cache holds markup
 * under the action's cache key, it writes that markup. Otherwise it builds one #tiles directive
 * per dynamic tile and evaluates that text as Velocity over the current context. The result is
 * cached under the key with a lifetime of 5, then written.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.action.ApplicationBarAction;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.cache.WebContentManager;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * Application bar tag which renders the dynamic tiles of an ApplicationBarAction and caches the markup
 *
 *
 */
@XPortalCloudTag(name = "appbar")
public class AppBarTag extends CloudTag
{
    /*
     * (non-Javadoc)
     * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
     */
    @Override
    protected boolean render(List<Object> parameters, Writer internalWriter) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {

        // For any other action, or when no action was found, nothing is written.
        if (action instanceof ApplicationBarAction) {

            String tileCacheKey = (((ApplicationBarAction) action).keyCache());

            // Render from Cache
            if (WebContentManager.INSTANCE.cache().contains(tileCacheKey)) {
                internalWriter.write(WebContentManager.INSTANCE.cache().getItem(tileCacheKey));

            } else { // if there is no cache avaible, render and put it in cache
                List<String> tiles = ((ApplicationBarAction) action).getDynamicTiles();
                // An empty or null tile list writes and caches nothing, so the next render checks
                // again.
                if (!CollectionUtils.isEmpty(tiles)) {

                    StringBuffer buff = new StringBuffer();
                    for (String tile : tiles)
                    {
                        // Tiles ["a","b"] produce #tiles("a") and #tiles("b"), each on its own
                        // line.
                        buff.append(String.format("#tiles(\"%s\")\n", tile));
                    }
                    logger.debug(buff.toString());
                    // re-evaluate
                    String markup  = evaluate(super.context, buff.toString());
                    // The markup is cached before it is written, so a failing write still leaves
                    // it in the cache.
                    WebContentManager.INSTANCE.cache().setItem(tileCacheKey, markup, 5L);
                    internalWriter.write(markup);
                }
            }

        }
        return false;
    }
}
