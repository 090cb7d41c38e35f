/*
 * Block tag "tablet" that reports true only when the "ctx" template object is present and its
 * browser is a tablet; a missing context or browser gives false.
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

@XPortalCloudTag(name = "tablet", type = TagType.BLOCK)
public class TabletTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        ContextDTO contextDTO = (ContextDTO) this.getObject("ctx");
        // Mobile and tablet flags are tested separately, so a browser flagged as both passes here
        // and in the phone tag.
        if (contextDTO != null && contextDTO.getBrowser() != null && contextDTO.getBrowser().isTablet()) {
            return true;
        }
        return false;
    }

}
