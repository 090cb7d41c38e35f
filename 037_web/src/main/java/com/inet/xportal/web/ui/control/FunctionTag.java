/*
 * Turns the tag body into a JavaScript function variable. The first parameter is the variable name
 * and any further parameters are the argument names. The text is appended to the script context's
 * buffer instead of being written out, and GridTag later moves that buffer ahead of its grid
 * script.
 */
package com.inet.xportal.web.ui.control;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import com.inet.base.util.IoUtils;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.template.tag.BaseTag;
import com.inet.xportal.web.ui.UITagNames;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalPresentationTag
public class FunctionTag extends BaseTag {

    @Override
    public String getName() {
        return UITagNames.FUNCTION;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    protected void render(List<String> plist, String body, ParserContext compCtx, Writer writer)
            throws ParseErrorException, MethodInvocationException, IOException {
        if (CollectionUtils.isEmpty(plist) || !StringUtils.hasLength(body)) {
            return;
        }
        if (compCtx.scriptContext().getNames().containsKey("$grid")) {
            body = body.replace("$grid.", compCtx.scriptContext().getNames().get("$grid") + ".");
        }

        StringBuffer buffer = new StringBuffer(IoUtils.LINE_SEPARATOR);
        buffer.append("var ").append(parameter(0)).append("= function(");

        // Parameters from index 1 become the argument list, so fn, row, el gives var fn=
        // function(row,el){ followed by the body and };.
        if (plist.size() > 1) {
            String separator = "";
            for (int i = 1; i < plist.size(); i++) {
                buffer.append(separator).append(parameter(i));

                separator = ",";
            }
        }
        buffer.append("){").append(IoUtils.LINE_SEPARATOR);
        buffer.append(body);
        buffer.append("};").append(IoUtils.LINE_SEPARATOR);

        // Nothing is written here; the function reaches the page only when a grid tag copies and
        // resets this buffer.
        compCtx.scriptContext().getBuffer().append(buffer.toString());
    }

}
