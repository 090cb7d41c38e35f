/*
 * Tag "fileserver" that reports true when the context's no-argument fileserver() value is present
 * and writes nothing itself.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "fileserver")
public class FileServerTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        // StringUtils.hasLength treats both null and "" as absent, so either gives false.
        return StringUtils.hasLength(this.getContextDTO().fileserver());
    }

}
