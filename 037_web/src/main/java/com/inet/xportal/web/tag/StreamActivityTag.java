/*
 * Tag "streamview" that, for a StreamActivityAction, writes the cached output for the action's
 * cache key. On a miss it builds one #tiles directive per dynamic tile, evaluates them against the
 * current context, caches the result under that key and writes it. Other actions write nothing,
 * and render always returns false.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.action.StreamActivityAction;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.cache.WebContentManager;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "streamview")
public class StreamActivityTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        if (this.action instanceof StreamActivityAction) {
            String key = ((StreamActivityAction) this.action).keyCache();
            // A cache hit skips tile evaluation, so the cached text is served unchanged while the
            // entry remains.
            if (WebContentManager.INSTANCE.cache().contains(key)) {
                writer.write(WebContentManager.INSTANCE.cache().getItem(key));
            } else {
                List<String> list = ((StreamActivityAction) this.action)
                        .getDynamicTiles();
                // A null or empty tile list neither writes nor caches, so the next render tries
                // again.
                if (!CollectionUtils.isEmpty(list)) {
                    StringBuffer buffer = new StringBuffer();
                    for (String t : list) {
                        // Example: tiles ["x","y"] give #tiles("x") and #tiles("y") on separate
                        // lines.
                        buffer.append(String.format("#tiles(\"%s\")\n", t));
                    }
                    this.logger.debug(buffer.toString());
                    String content = this.evaluate(this.context,
                            buffer.toString());
                    WebContentManager.INSTANCE.cache().setItem(key, content, 5L);
                    writer.write(content);
                }
            }
        }
        return false;
    }

}
