/*
 * Renders one button as a JavaScript object literal built from the JSON in the first parameter and
 * writes it straight to the writer. Option keys are renamed to grid button properties along the
 * way. A label starting with $ records a resource name in the shared script context. An fn value
 * with a GET or POST method and a path stores that function in the context's function map, and
 * GridTag later turns it into a request function that reloads the grid. Any $grid. in a value is
 * rewritten to the variable name GridTag publishes.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalPresentationTag
public class ButtonTag extends BaseTag {

    /**
     * The code reads group 1 as the function name, group 3 as the method and group 5 as the path;
     * for save(POST,/api/save) these are save, POST and /api/save.
     */
    public static final Pattern fnPattern = Pattern.compile("^([a-zA-Z0-9]*)([\\(]*)([GET|POST]*)([,]*)([a-zA-Z0-9,/]*)([\\)]*)$"
            , Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Wraps a registered function so the button calls it with the row record and a jQuery wrapper
     * of the clicked element.
     */
    private static final String fnFormat = "function (record) { %s(record, $(this));}";
    private static final String vsFormat = "function (record) { return %s;}";

    @Override
    public String getName() {
        return UITagNames.BUTTON;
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
        while (iterator.hasNext()) {

            String key = (String) iterator.next();
            String value = json.getString(key);

            //replace grid key
            if (compCtx.scriptContext().getNames().containsKey("$grid")) {
                // GridTag sets this entry before evaluating its body and removes it afterwards, so
                // inside a grid without a control key, $grid.reload() becomes grid.reload().
                value = value.replace("$grid.", compCtx.scriptContext().getNames().get("$grid") + ".");
            }

            if ("fn".equalsIgnoreCase(key)) {

                boolean doAppend = true;

                Matcher matcher = fnPattern.matcher(value);

                if (matcher.find()) {

                    String fn = matcher.group(1);
                    String type = matcher.group(3);

                    if ("GET".equalsIgnoreCase(type) || "POST".equalsIgnoreCase(type)) {
                        String params = matcher.group(5);

                        if (StringUtils.hasLength(params)) {
                            // Only a GET or POST function with a non-empty path becomes a wrapper
                            // plus a stored method and path for GridTag; any other fn value is
                            // written exactly as given.
                            doAppend = false;
                            buffer.append(separator).append("fn:" + String.format(fnFormat, fn));

                            compCtx.scriptContext().getFunctions().put(fn, new String[] { type, params });
                        }
                    }

                }
                if (doAppend) {
                    buffer.append(separator).append("fn:").append(value);
                }
            } else if ("visibled".equalsIgnoreCase(key)) {
                if (value.contains("$.")) {
                    // A $. reference makes the value an expression on the row, e.g. $.active
                    // becomes function (record) { return record.active;}.
                    value = value.replace("$.", "record.");

                    buffer.append(separator).append("visibled:" + String.format(vsFormat, value));
                } else {

                    buffer.append(separator).append("visibled:").append(value);
                }
            } else if ("type".equalsIgnoreCase(key)) {
                buffer.append(separator).append("icon:'" + value + "'");
            } else if ("label".equalsIgnoreCase(key)) {
                if (value.startsWith("$")) {
                    String name = value.substring(1);
                    if (!compCtx.scriptContext().getResources().contains(name))
                        compCtx.scriptContext().getResources().add(name);
                    // Dots become underscores, so $msg.save gives iNet.resources.message.msg_save,
                    // while msg.save is added to the resource list once.
                    buffer.append(separator).append("text:").append("iNet.resources.message." + name.replace(".", "_"));
                } else {
                    buffer.append(separator).append("text:'" + value + "'");
                }
            } else if ("css".equalsIgnoreCase(key)) {
                buffer.append(separator).append("labelCls:'" + value + "'");
            } else {

                // String values are quoted unless they start with iNet., which is written as a
                // bare expression; non-string values are written as their JSON text without
                // quotes.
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

            // The separator is empty only before the first key, so the object never starts with a
            // comma.
            separator = "," + IoUtils.LINE_SEPARATOR;
        }

        buffer.append("}" + IoUtils.LINE_SEPARATOR);

        writer.append(buffer.toString());
    }

}
