/*
 * Velocity block tag "computer" whose render reports true only when the context's browser is known
 * and is neither a tablet nor mobile; a missing context or browser gives false.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.data.ContextDTO;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "computer", type = TagType.BLOCK)
public class ComputerTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        ContextDTO contextDTO = this.getContextDTO();
        // All three browser checks must pass, and a null context or browser short-circuits to
        // false instead of throwing.
        if (contextDTO != null && contextDTO.getBrowser() != null && !contextDTO.getBrowser().isTablet() && !contextDTO.getBrowser().isMobile()) {
            return true;
        }
        return false;
    }

}
