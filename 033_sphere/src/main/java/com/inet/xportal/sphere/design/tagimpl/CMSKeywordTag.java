/*
 * Publishes a named keyword value as a parser variable and writes it out as a keywords directive;
 * a design context can override the written value.
 */
package com.inet.xportal.sphere.design.tagimpl;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import com.inet.xportal.sphere.design.DesignParserContext;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.template.tag.BaseTag;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * cms keywords value holder
 */
@XPortalPresentationTag
public class CMSKeywordTag extends BaseTag {

    public static final String CMSTAG_NAME = "cmsKeyword";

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
        // Exactly two arguments, name then value, are required; otherwise the tag writes nothing.
        if (CollectionUtils.isEmpty(args) || args.size() != 2) {
            return;
        }

        DesignParserContext dContext = null;
        if (context instanceof DesignParserContext) {
            dContext = (DesignParserContext) context;
        }

        String name = (String) parameter(0);
        String value = (String) parameter(1);
        // An empty value leaves any existing variable of that name untouched.
        if (StringUtils.hasLength(value)) {
            Map<String, Object> variables = getParserVariables(context);
            variables.put(name, value);

            setParserVariables(context, variables);
        }

        // This override runs after the variable was stored, so an attribute from the design
        // context changes only the written directive and not the parser variable.
        if (dContext != null && dContext.getAttributes() != null) {
            if (dContext.getAttributes().containsKey(name)) {
                value = dContext.getAttributes().get(name);
            }
        }

        // In page layout mode nothing is written; otherwise name title and value Home produce
        // #keywords({"title":"Home"}).
        if (!context.pageLayoutMode()) {
            String keywords = String.format("#%s({\"%s\":\"%s\"})\n", "keywords", name, value);
            writer.write(keywords);
        }
    }

}
