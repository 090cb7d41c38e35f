/*
 * Builds the script for one grid. A Grid constructor is made from the JSON options in the first
 * parameter. It is preceded by code gathered from function tags, by request functions registered
 * by button tags, and by a DataSource made from the evaluated body. While rendering, it publishes
 * its variable name under $grid so nested tags can refer to it, and it clears the function map at
 * the start and end. The finished script is saved to the site's UI script store or, when a page
 * context exists, appended to the script buffer.
 */
package com.inet.xportal.web.ui.control;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import com.inet.base.util.IoUtils;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.template.tag.BaseTag;
import com.inet.xportal.web.ui.UITagNames;
import com.inet.xportal.web.util.MessageUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalPresentationTag
public class GridTag extends BaseTag {

    /**
     * Used when datafmt contains $., e.g. $.items becomes function (data) { return data.items;}.
     */
    private static final String dtFunction = "function (data) { return %s;}";
    /**
     * Arguments are the function name, the URL expression and the success code; in this file the
     * success code is always a reload of this grid.
     */
    private static final String postFunction = "var %s = function (data, $el) { var __data = data || {}; $.postJSON(%s, __data, function (json) { %s; });};" + IoUtils.LINE_SEPARATOR;
    private static final String getFunction = "var %s = function (data, $el) { var __data = data || {}; $.getJSON(%s, __data, function (json) { %s; });};" + IoUtils.LINE_SEPARATOR;

    @Override
    public String getName() {
        return UITagNames.GRID;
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

        compCtx.scriptContext().getFunctions().clear();

        JSONObject json = JSONObject.fromObject(parameter(0));

        String gridObject = "grid";
        String sourceObject = "dataSource";
        // With a control key, the id that MessageUtil.getVariable returns for its value is
        // appended, so the names become grid plus id and dataSource plus id.
        if (json.has("control")) {
            String id = MessageUtil.getVariable(json.getString("control")).trim();
            gridObject += id;
            sourceObject += id;
        }
        // Set before the body is evaluated so column, button and data-init tags inside it can
        // rewrite $grid. to this name.
        compCtx.scriptContext().getNames().put("$grid", gridObject);

        StringBuffer buffer = new StringBuffer("var " + gridObject + " = new iNet.ui.grid.Grid({");

        Iterator<?> iterator = json.keys();

        String separator = "";
        while (iterator.hasNext()) {

            String key = (String) iterator.next();

            String value = json.getString(key);

            if ("datafmt".equalsIgnoreCase(key)) {
                if (value.contains("$.")) {
                    value = value.replace("$.", "data.");

                    buffer.append(separator).append("convertData:" + String.format(dtFunction, value));
                } else {

                    buffer.append(separator).append("convertData:" + value);
                }
            } else if ("rowId".equalsIgnoreCase(key)) {
                buffer.append(separator).append("idProperty:'" + value + "'");
            } else if ("url".equalsIgnoreCase(key)) {

                // The url option is resolved in the browser through iNet.getUrl with the value
                // quoted.
                buffer.append(separator).append("url:iNet.getUrl('" + value + "')");
            } else if ("control".equalsIgnoreCase(key)) {
                buffer.append(separator).append("id:'" + value + "'");
            } else {

                // Unlike the column and button tags, strings starting with iNet. are still quoted
                // here.
                if (json.get(key) instanceof String) {
                    buffer.append(separator).append(key + ":'").append(value).append("'");
                } else {
                    buffer.append(separator).append(key + ":").append(value);
                }
            }

            separator = "," + IoUtils.LINE_SEPARATOR;
        }

        StringBuffer firstBuffer = new StringBuffer();
        String bodyText = null;
        if (StringUtils.hasLength(body)) {
            // The body is evaluated before the function map is read, because button tags inside it
            // register their request functions during this evaluation.
            bodyText = evaluate(context, body.trim());
        }

        //append function
        if (compCtx.scriptContext().getBuffer().length() > 0) {
            firstBuffer.append(compCtx.scriptContext().getBuffer().toString());
            // Resetting after the copy keeps these function-tag definitions from being added again
            // by a later grid.
            compCtx.scriptContext().resetBuffer();
        }

        // GET and POST entries from buttons become functions that send their data to the stored
        // path and reload the grid on success; other methods emit nothing.
        for (String fn : compCtx.scriptContext().getFunctions().keySet()) {
            String[] fncontext = compCtx.scriptContext().getFunctions().get(fn);

            if ("GET".equalsIgnoreCase(fncontext[0])) {
                firstBuffer.append(String.format(getFunction, fn, "iNet.getUrl('" + fncontext[1] + "')", gridObject + ".reload()"));
            } else if ("POST".equalsIgnoreCase(fncontext[0])) {
                firstBuffer.append(String.format(postFunction, fn, "iNet.getUrl('" + fncontext[1] + "')", gridObject + ".reload()"));
            }
        }

        if (StringUtils.hasLength(bodyText)) {

            // An empty body leaves the grid without a dataSource option and declares no data
            // source variable.
            firstBuffer.append("var " + sourceObject + " = new iNet.ui.grid.DataSource({").append(bodyText).append("});" + IoUtils.LINE_SEPARATOR);

            buffer.append(separator).append("dataSource:" + sourceObject);
        }

        // Final order is function-tag code, request functions, data source, then the grid, so each
        // name is declared before the grid refers to it.
        firstBuffer.append(buffer).append("});" + IoUtils.LINE_SEPARATOR);

        compCtx.scriptContext().getFunctions().clear();

        //save this tag
        if (StringUtils.hasLength(compCtx.getItemID())) {
            // Without an item id the built script is dropped. With no page context, the script,
            // resources and services are saved under the site and item id and the resources are
            // cleared; otherwise the script returns to the buffer.
            if (pageCtx == null) {
                //add to controlscript store
                ConfigureLoader.INSTANCE.ini().getSiteHandler().getUIScriptHandler()
                        .save(compCtx.getSite().getUuid(), compCtx.getItemID(), firstBuffer.toString(), compCtx.scriptContext()
                                .getResources(), compCtx.scriptContext().getServices());

                compCtx.scriptContext().getResources().clear();
            } else {
                compCtx.scriptContext().getBuffer().append(firstBuffer.toString());
            }
        }

        // Removed so that tags rendered after this grid no longer rewrite $grid. to its name.
        compCtx.scriptContext().getNames().remove("$grid");
    }
}
