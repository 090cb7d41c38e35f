/*
 * Block tag "scriptBundle" that writes the message handler's content for the resource named by its
 * first parameter, in the action's language. When that content is empty, it renders its own block
 * body into a buffer and writes that instead. Without a resource name nothing is written, and
 * render always returns false.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.MessageDeployHandler;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "scriptBundle", type = TagType.BLOCK)
public class ScriptBundleTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        String resource = "";
        if (params != null && params.size() > 0) {
            resource = (String) params.get(0);
        }
        if (StringUtils.hasLength(resource)) {
            // Without an action, the language falls back to the fixed code "vi".
            String multilang = this.action == null ? "vi" : this.action
                    .getMultilangual();
            // The site's message handler is cast to MessageDeployHandler, so a handler of another
            // type throws ClassCastException.
            MessageDeployHandler msgHandler = (MessageDeployHandler) ConfigureLoader.INSTANCE
                    .ini().getSiteHandler().getMessageHandler();
            String content = msgHandler.contentLoad(resource, multilang);
            if (StringUtils.hasLength(content)) {
                writer.write(content);
            } else {
                StringWriter tInput = new StringWriter();
                try {
                    // fall back to the rendered block body
                    this.nestedRender(tInput);
                    content = tInput.toString();
                } finally {
                    // closeQuietly in finally releases the buffer even if nestedRender throws; the
                    // content was already read from it before closing.
                    IOUtils.closeQuietly(tInput);
                }
                if (StringUtils.hasLength(content)) {
                    writer.write(content);
                }
            }
        }
        return false;
    }

}
