/*
 * Renders the `zone` block through Html5Tag's page rendering with zone mode switched on. The
 * output is wrapped between `cacheStart` and `cacheStop`, and it is only produced when a page
 * context with a site exists.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * 限域定义区域
 * #zone(header)
 * ${building header}
 * #end
 * #zone(footer)
 * ${building footer}
 * #end
 */

@XPortalPresentationTag
public class ZoneTag extends Html5Tag {

    @Override
    public String getName() {
        return "zone";
    }

    @Override
    protected boolean zoneMode() {
        return true;
    }

    @Override
    protected void render(List<String> params, String literal, ParserContext context, Writer writer) throws ResourceNotFoundException,
            ParseErrorException, MethodInvocationException, IOException {
        // Without a page context or a site, nothing is written, not even the cache markers.
        if (pageCtx == null || pageCtx.getSite() == null) return;
        // The start and stop calls bracket pageRender and receive the same parameters, so they
        // must stay on either side of it in this order.
        cacheStart(params, writer);
        pageRender(params, literal, context, writer);
        cacheStop(params, writer);
    }
}
