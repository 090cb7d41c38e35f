/*
 * Renders one grid column as an object literal from the JSON in the first parameter, then
 * evaluates the tag body and adds its output inside the same object before closing it. Labels
 * starting with $ become resource lookups recorded in the shared script context. $grid. is
 * rewritten to the current grid variable. A text type is added when no type key is present.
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
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalPresentationTag
public class ColumnTag extends BaseTag {

    @Override
    public String getName() {
        return UITagNames.COLUMN;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    protected void render(List<String> plist, String body, ParserContext compCtx, Writer writer)
            throws ParseErrorException, MethodInvocationException, IOException {
        if (CollectionUtils.isEmpty(plist)) {
            return;
        }

        StringBuffer buffer = new StringBuffer("{");

        JSONObject json = JSONObject.fromObject(parameter(0));

        Iterator<?> iterator = json.keys();

        String separator = "";
        // Records whether any key equals type, ignoring case, so the default is added only when
        // the JSON gave none.
        boolean appendType = false;

        while (iterator.hasNext()) {

            String key = (String) iterator.next();
            String value = json.getString(key);

            //replace grid key
            if (compCtx.scriptContext().getNames().containsKey("$grid")) {
                value = value.replace("$grid.", compCtx.scriptContext().getNames().get("$grid") + ".");
            }

            if ("label".equalsIgnoreCase(key)) {
                if (value.startsWith("$")) {
                    String name = value.substring(1);
                    if (!compCtx.scriptContext().getResources().contains(name))
                        compCtx.scriptContext().getResources().add(name);
                    // Dots become underscores, so $col.name gives iNet.resources.message.col_name,
                    // and col.name is added to the resource list once.
                    buffer.append(separator).append("label:").append("iNet.resources.message." + name.replace(".", "_"));
                } else {
                    buffer.append(separator).append("label:'" + value + "'");
                }
            } else {
                if ("type".equalsIgnoreCase(key)) {
                    appendType = true;
                }
                // Strings starting with iNet. are written unquoted as expressions; other strings
                // are quoted and non-string values keep their JSON text.
                if (json.get(key) instanceof String) {
                    //specfic for iNet serverside variable
                    if (value.startsWith("iNet.")) {
                        //leave it
                        buffer.append(separator).append(key + ":").append(value);
                    } else {
                        buffer.append(separator).append(key + ":'").append(value).append("'");
                    }
                } else {
                    buffer.append(separator).append(key + ":").append(value);
                }

            }

            separator = "," + IoUtils.LINE_SEPARATOR;
        }

        if (!appendType) {
            // Reuses the separator left by the loop, so JSON with no keys gives {type:'text'
            // without a leading comma.
            buffer.append(separator).append("type:'text'");
        }

        writer.write(buffer.toString());

        if (StringUtils.hasLength(body)) {
            // The body is evaluated with the template context; a non-empty result is added after a
            // comma inside the same object, while an empty one adds nothing.
            String bodyText = evaluate(context, body.trim());

            if (StringUtils.hasLength(bodyText)) {

                writer.append(",").append(bodyText);
            }
        }
        // The closing brace is written whether or not body text was added, so the object is always
        // closed.
        writer.append("}" + IoUtils.LINE_SEPARATOR);
    }
}
