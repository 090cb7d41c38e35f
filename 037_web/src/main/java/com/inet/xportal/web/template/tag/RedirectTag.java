/*
 * Marks a redirect page by hand: when the tag has arguments and a page context exists, it puts the
 * first parameter into the parser context's redirect-page map with the value false.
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

import org.apache.shiro.util.CollectionUtils;

/**
 * Change redirect page manually
 */
@XPortalPresentationTag
public class RedirectTag extends BaseTag {

    @Override
    public String getName() {
        return TagNames.REDIRECT;
    }

    @Override
    protected void render(List<String> args, String argument, ParserContext context, Writer writer)
            throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
        // Only the first parameter is used and is cast to String; a later tag naming the same page
        // writes the same false value again.
        if (!CollectionUtils.isEmpty(args) && pageCtx != null) {
            // force change redirect page
            context.getRedirectPage().put((String) parameter(0), false);
        }
    }

}
