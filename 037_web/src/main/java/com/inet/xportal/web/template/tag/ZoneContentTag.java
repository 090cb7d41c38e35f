/*
 * Handles the `contentzone` block when a page context exists. It writes the directive back out,
 * evaluates the block body against the page context into the same writer, and closes with `#end`.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;

/**
 * 定义页面模板的区域定义
 *         <p/>
 *         #contentzone(xxxxx)
 *         Dynamic content code
 *         #end
 */

@XPortalPresentationTag
public class ZoneContentTag extends BaseTag {

    public final static String PAGE_CONTENBT_ZONE = "#contentzone(\"%s\")\n";

    @Override
    public String getName() {
        return "contentzone";
    }

    @Override
    public int getType() {
        // Returns 1, as XVariableTag does; both read their content from the literal body.
        return 1;
    }

    @Override
    protected void render(List<String> params, String literal, ParserContext context, Writer writer) throws ResourceNotFoundException,
            ParseErrorException, MethodInvocationException, IOException {
        // Without parameters or a page context, nothing is written and the body is dropped.
        if (CollectionUtils.isEmpty(params) || pageCtx == null) return;
        String id = (String) parameter(0);
        logger.debug("Content ID {} is parsing", id);
        // An id of "main" writes `#contentzone("main")` followed by a newline.
        writer.write(String.format(PAGE_CONTENBT_ZONE, id));
        evaluate(pageCtx, literal, writer);
        writer.write("#end\n");

    }
}
