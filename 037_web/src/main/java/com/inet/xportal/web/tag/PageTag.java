/*
 * Tag "page" that writes the context's page(...) result and always returns false. It picks the
 * overload by parameter count: none, a name only, or a name plus the remaining parameters as
 * strings.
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

@XPortalCloudTag(name = "page")
public class PageTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        ContextDTO contextDTO = this.getContextDTO();
        // Null and empty parameter lists both take the no-argument page() branch.
        if (params != null && !params.isEmpty()) {
            String name = String.valueOf(params.get(0));
            if (params.size() > 1) {
                // Example: ["home", 5, "x"] becomes name "home" and others ["5","x"], so
                // page("home", ["5","x"]) is written.
                String[] others = new String[params.size() - 1];
                for (int i = 1; i < params.size(); i++) {
                    others[i - 1] = String.valueOf(params.get(i));
                }
                writer.write(contextDTO.page(name, others));
            } else {
                writer.write(contextDTO.page(name));
            }
        } else {
            writer.write(contextDTO.page());
        }
        return false;
    }
}
