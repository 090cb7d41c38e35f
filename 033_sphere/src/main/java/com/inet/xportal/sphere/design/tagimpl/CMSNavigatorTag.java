/*
 * Stores a named boolean flag as a parser variable; it writes no output and ignores the tag body.
 */
package com.inet.xportal.sphere.design.tagimpl;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.template.tag.BaseTag;
import com.inet.xportal.web.util.XParamUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;

/**
 * CMS navigation flag holder. Stores a named boolean variable in the current
 * parser context.
 */
@XPortalPresentationTag
public class CMSNavigatorTag extends BaseTag {

    public static final String CMSTAG_NAME = "cmsNav";

    @Override
    public String getName() {
        return CMSTAG_NAME;
    }

    @Override
    protected boolean isDesignTag(ParserContext context) {

        return !context.pageDesignMode();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void render(List<String> args, String body, ParserContext context, Writer writer) throws ParseErrorException, MethodInvocationException, IOException {
        // Only the flag name is required; with no arguments no variable is set.
        if (CollectionUtils.isEmpty(args) || args.size() < 1) {
            return;
        }
        String name = (String) parameter(0);

        // The second parameter is read as a boolean with false as the default, and the result is
        // stored even when false, replacing any earlier value under that name.
        boolean value = XParamUtils.getBoolean(parameter(1), Boolean.FALSE);

        Map<String, Object> variables = getParserVariables(context);
        variables.put(name, value);
        setParserVariables(context, variables);
    }
}
