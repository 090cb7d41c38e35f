/*
 * Implements the body directive, which writes attributes onto the page's body tag instead of the
 * main output. The literal text of the first argument is parsed as a JSON object. Each value is
 * evaluated as a template against the page's Velocity context and written as a name="value" pair
 * to the page's body-tag writer.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Writes the attributes given as a JSON object in the first parameter to the body tag.
 */
@XPortalPresentationTag
public class BodyTag extends BaseTag
{
    @Override
    public String getName()
    {
        return "body";
    }

    @Override
    protected void render(final List<String> parameter, final String body, final ParserContext pctx, final Writer writer)
            throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        // Acts only on page contexts and needs at least one argument; otherwise nothing is
        // written.
        if (CollectionUtils.isEmpty(parameter) || this.pageCtx == null)
        {
            return;
        }

        // Uses the argument's source text, so the template must hold a JSON object literal, for
        // example #body({"class":"home"}).
        JSONObject json = JSONObject.fromObject(parameter.get(0));
        Iterator<?> it = json.keys();
        String key, value;
        while (it.hasNext())
        {
            key = String.valueOf(it.next());
            value = this.evaluate(this.pageCtx.getContext(), json.getString(key));
            // Values that evaluate to empty are skipped. A class key in any case is written in
            // lower case and other keys keep theirs: {"CLASS":"a","Id":"b"} writes class="a"
            // Id="b", each with a leading space.
            if (StringUtils.hasLength(value))
            {
                if ("CLASS".equalsIgnoreCase(key))
                {
                    this.pageCtx.getBtagWriter().write(String.format(" %s=\"%s\"", key.toLowerCase(), value));
                }
                else
                {
                    this.pageCtx.getBtagWriter().write(String.format(" %s=\"%s\"", key, value));
                }
            }
        }
    }

}
