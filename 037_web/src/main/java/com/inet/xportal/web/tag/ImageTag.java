/*
 * Tag "fsmedia" that passes its first one or two parameters, as strings, to the context's
 * fileserver lookup and writes the result when it is non-empty; it always returns false.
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

@XPortalCloudTag(name = "fsmedia")
public class ImageTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        // No parameters means nothing is written.
        if (params != null && params.size() > 0) {
            String fileserver = "";
            // One parameter uses the single-argument lookup; two or more use the first two and
            // ignore the rest, e.g. ["a","b","c"] calls fileserver("a","b").
            if (params.size() == 1) {
                fileserver = this.getContextDTO().fileserver(
                        String.valueOf(params.get(0)));
            } else {
                fileserver = this.getContextDTO().fileserver(
                        String.valueOf(params.get(0)),
                        String.valueOf(params.get(1)));
            }
            if (StringUtils.hasLength(fileserver)) {
                writer.write(fileserver);
            }
        }
        return false;
    }

}
