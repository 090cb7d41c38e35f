/*
 * Implements the escape directive, which writes directive-like text into the output: a '#'
 * followed by each evaluated argument, with arguments separated by newlines. #escape("foo","bar")
 * writes #foo, a newline and #bar, with no trailing newline.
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
public class EscapeTag extends BaseTag
{
    @Override
    public String getName()
    {
        return "escape";
    }

    @Override
    protected void render(final List<String> parameter, final String body, final ParserContext pctx, final Writer writer)
            throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        // Without arguments, a lone '#' is written.
        if (parameter == null || parameter.isEmpty())
        {
            writer.write("#");
            return;
        }

        for (int i = 0; i < parameter.size(); i++)
        {
            // Uses the evaluated value; when evaluation yields null, string concatenation writes
            // #null.
            writer.write("#" + (String) this.parameter(i));
            if (i < parameter.size() - 1)
            {
                writer.write("\n");
            }
        }
    }

}
