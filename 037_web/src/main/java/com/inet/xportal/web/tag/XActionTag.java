/*
 * Cloud tag "xaction" that writes what ContextDTO.xaction returns for a URI and any further
 * arguments.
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

@XPortalCloudTag(name = "xaction")
public class XActionTag extends CloudTag {
    @Override
    protected boolean render(List<Object> args, Writer writer) throws ResourceNotFoundException, ParseErrorException,
        MethodInvocationException, IOException {
        if (null != args && args.size() > 0) {
            ContextDTO contextDTO = this.getContextDTO();
            // The first argument is the URI and the rest become strings through String.valueOf;
            // ("a/b", 5, x) gives params {"5", "x"}, and a null argument becomes "null".
            String uri = String.valueOf(args.get(0));
            if (args.size() > 1) {
                String[] params = new String[args.size() - 1];
                for (int i = 1; i < args.size(); i++) {
                    params[i - 1] = String.valueOf(args.get(i));
                }
                writer.write(contextDTO.xaction(uri, params));
            } else {
                writer.write(contextDTO.xaction(uri));
            }
        }
        // Nothing is written when there are no arguments.
        return false;
    }
}
