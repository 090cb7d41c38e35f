/*
 * Tag "xpage" that writes the context's xpage(...) result for the first parameter and passes any
 * further parameters as a string array. With no parameters nothing is written, and render always
 * returns false.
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

@XPortalCloudTag(name = "xpage")
public class SystemPageTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        if (params != null && params.size() > 0) {
            // Unlike the page tag, there is no no-argument variant here.
            ContextDTO contextDTO = this.getContextDTO();
            String name = String.valueOf(params.get(0));
            if (params.size() > 1) {
                // Example: ["login", "a", null] calls xpage("login", ["a","null"]), because
                // String.valueOf turns null into "null".
                String[] others = new String[params.size() - 1];
                for (int i = 1; i < params.size(); i++) {
                    others[i - 1] = String.valueOf(params.get(i));
                }
                writer.write(contextDTO.xpage(name, others));
            } else {
                writer.write(contextDTO.xpage(name));
            }
        }
        return false;
    }

}
