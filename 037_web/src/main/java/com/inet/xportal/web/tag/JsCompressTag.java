/*
 * Block tag "jszip" whose render always reports true and whose afterBlockRender passes the string
 * it receives through ClosureFactory.javascript, returning that result in place of the input.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.optimizer.ClosureFactory;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "jszip", type = TagType.BLOCK)
public class JsCompressTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String afterBlockRender(String input) {
        // The raw input is not kept as a fallback here: the factory's result is returned as is.
        return ClosureFactory.javascript(input);
    }

}
