/*
 * Implements the dispatch directive: on page contexts it puts the entry dispatch → dispatch into
 * this tag's variable map in the parser context and writes nothing; arguments and body are
 * ignored.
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
import java.util.Map;

@XPortalPresentationTag
public class DispatchTag extends BaseTag
{
    @Override
    public String getName()
    {
        return "dispatch";
    }

    @Override
    protected void render(final List<String> parameter, final String body, final ParserContext pctx, final Writer writer)
            throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        if (this.pageCtx == null)
        {
            return;
        }

        // The map is stored back because getParserVariables may return a new one; repeated tags
        // overwrite the same entry.
        final Map<String, Object> pageVariables = this.getParserVariables(pctx);
        pageVariables.put(this.getName(), this.getName());
        this.setParserVariables(pctx, pageVariables);
    }

}
