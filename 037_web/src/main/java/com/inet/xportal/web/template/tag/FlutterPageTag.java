/*
 * Implements the fzone directive as a ZoneTag whose mobile and template mode hooks both return
 * true. It renders in three steps on the same arguments and writer: cacheStart, pageRender and
 * cacheStop. BaseTag treats "fzone" as a container tag, so it records the name as the HTML mode
 * and is not skipped on layout pages.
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

@XPortalPresentationTag
public class FlutterPageTag extends ZoneTag
{

    @Override
    public String getName()
    {
        return "fzone";
    }

    @Override
    protected boolean mobileMode()
    {
        return true;
    }

    @Override
    protected boolean templateMode()
    {
        return true;
    }

    @Override
    protected void render(final List<String> parameter, final String body, final ParserContext pctx, final Writer writer)
            throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        // Needs a page context with a site; otherwise nothing is written and no cache step is
        // started.
        if (this.pageCtx == null || this.pageCtx.getSite() == null)
        {
            return;
        }

        // cache stage.
        this.cacheStart(parameter, writer);

        // render stage.
        this.pageRender(parameter, body, pctx, writer);

        // cache stage.
        this.cacheStop(parameter, writer);
    }

}
