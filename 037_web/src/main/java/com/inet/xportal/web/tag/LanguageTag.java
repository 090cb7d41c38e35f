/*
 * Block tag "language" that reports true when any parameter equals the context's language ignoring
 * case, or when no parameters are given at all.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "language", type = TagType.BLOCK)
public class LanguageTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        if (params != null && params.size() > 0) {
            String multilang = this.getContextDTO().getLanguage();
            for (int i = 0; i < params.size(); i++) {
                // Each parameter goes through String.valueOf, so a null parameter becomes "null";
                // example: language "EN" matches a parameter "en" and returns at once.
                if (multilang.equalsIgnoreCase(String.valueOf(params.get(i)))) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

}
