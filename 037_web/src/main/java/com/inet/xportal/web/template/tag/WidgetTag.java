/*
 * Renders the `widget` directive. Without a page context it writes a `#tiles`/`#xtiles` directive
 * back out and records the name in the parser variables. With a page context it looks the tile up
 * for the current site, records its uuid, and writes the widget through `pageCtx.widgetWriter`. It
 * then copies the tile's UI script resources, services and script text into the script context.
 * Before writing, it either merges the tile's themes and scripts into the parser variables (via
 * `updatePage`, `themeBuilder`, `scriptBuilder`) or registers a JSON payload as a plugin.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.data.ScriptData;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.util.JSONUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * 定义部件
 * <p/>
 * #widget(xxxxx)
 */

@XPortalPresentationTag
public class WidgetTag extends BaseTag {

    public final static String WIDGET_ATTRIBUTE = "#widget(\"%s\")\n";
    public final static String WIDGET_JSON_PROVIDER = "#widget(\"%s\",%s)\n";
    /**
     * Used by tileTagBuilder: a null option gives `#tiles("name")`, a String option gives
     * `#xtiles("name","option")` with the option quoted, and any other option, such as a
     * JSONObject, is inserted unquoted through the JSON pattern.
     */
    public final static String TILE_PAGE_CONTENT = "#tiles(\"%s\")\n";
    public final static String TILE_DB_CONTENT = "#xtiles(\"%s\",\"%s\")\n";
    public final static String TILE_JSON_CONTENT = "#xtiles(\"%s\",%s)\n";

    @Override
    public String getName() {
        return "widget";
    }

    @Override
    protected void render(List<String> params, String literal, ParserContext context, Writer writer) throws ResourceNotFoundException,
            ParseErrorException, MethodInvocationException, IOException {

        // With no parameters the tag writes nothing and leaves the parser variables untouched.
        if (CollectionUtils.isEmpty(params)) return;
        Object parameter = parameter(0);
        String widgetName = (String) parameter;
        logger.debug("The widget {} is parsing", widgetName);
        // Stays true unless a second parameter parses as a JSON object. True means the tile's
        // themes and scripts are merged into the parser variables; false means the JSON is
        // registered as a widget plugin and the tile is cached instead.
        boolean regenerate = true;

        // Names starting with "$" never touch the record map. Without a page context, "$menu" is
        // written as `#xtiles("$menu","")`, because the empty string takes the String branch of
        // tileTagBuilder.
        if (widgetName.startsWith("$")) {
            if (pageCtx == null) {
                writer.write(tileTagBuilder(widgetName, ""));
            } else {
                pageCtx.widgetWriter(context, widgetName, null, null, writer);
            }
        } else {
            Map<String, Object> record = getParserVariables(context);
            if (pageCtx == null) {
                // A null option writes `#tiles("name")`. The name is then mapped to itself only if
                // it is absent, so an earlier entry for the same key is kept.
                writer.write(tileTagBuilder(widgetName, null));
                if (!record.containsKey(widgetName)) {
                    record.put(widgetName, widgetName);
                }
                setParserVariables(context, record);
            } else {
                Object payload = null;
                // The second parameter is first tried as JSON. On success, missing "theme"
                // defaults to "theme" and missing "area" defaults to the widget name. If parsing
                // throws anything, the raw second parameter becomes the payload and regenerate
                // stays true.
                if (params.size() > 1) {
                    String json = params.get(1);
                    try {
                        JSONObject obj = JSONObject.fromObject(json);
                        if (!JSONUtils.hasKey(obj, "theme")){
                            obj.put("theme", "theme");
                        }
                        if (!JSONUtils.hasKey(obj, "area")){
                            obj.put("area", widgetName);
                        }
                        payload = obj;
                        regenerate = false;
                    } catch (Throwable exp) {
                        payload = parameter(1);
                    }
                }

                // Lookup is scoped to the current site's uuid. When it returns null, the else
                // branch at the bottom still writes the widget, but with no tile and no scripts.
                TileDTO tile = WidgetManager.INSTANCE.getByName(context.getSite().getUuid(), widgetName);
                if (tile != null) {
                    logger.debug("Found ID {} of widget", widgetName);
                    // The record maps tile uuid to widget name. An existing mapping for the same
                    // uuid is not overwritten.
                    if (!record.containsKey(tile.getUuid())) {
                        record.put(tile.getUuid(), widgetName);
                    }
                    if (regenerate) {
                        updatePage(context, tile);
                    } else {
                        // The cast holds because regenerate is false only after payload was set to
                        // a parsed JSONObject.
                        context.widgetPlugin(tile.getUuid(), (JSONObject) payload);
                        // 部件加入到缓存中
                        WidgetManager.INSTANCE.cache(true).setItem(tile.getUuid(), tile);

                    }
                    // The record is stored back before widgetWriter runs.
                    setParserVariables(context, record);
                    pageCtx.widgetWriter(context, widgetName, tile, payload, writer);

                    // UI script data is loaded per site and tile. A null result adds nothing to
                    // the script context.
                    ScriptData data = ConfigureLoader.INSTANCE.ini().getSiteHandler().getUIScriptHandler().load(context.getSite().getUuid(), tile.getUuid());
                    if (data != null) {
                        if (!CollectionUtils.isEmpty(data.getResources())) {
                            for (String res : data.getResources()) {
                                // The contains check keeps each resource once while preserving
                                // first-seen order, so a resource shared by several widgets is
                                // listed once.
                                if (!context.scriptContext().getResources().contains(res)) {
                                    context.scriptContext().getResources().add(res);
                                }
                            }
                        }
                        if (!CollectionUtils.isEmpty(data.getServices())) {
                            // putAll replaces any service already registered under the same key.
                            context.scriptContext().getServices().putAll(data.getServices());
                        }
                        if (org.apache.shiro.util.StringUtils.hasLength(data.getScript())) {
                            // Script text is appended directly after earlier widgets' scripts,
                            // with no separator added.
                            context.scriptContext().getBuffer().append(data.getScript());
                        }
                    }
                } else {
                    pageCtx.widgetWriter(context, widgetName, null, payload, writer);
                }
            }
        }
    }

    /**
     * 本地语法规范
     *
     * @param name   部件名称
     * @param option 参数
     * @return 标签定义
     */
    public static String tileTagBuilder(String name, Object option) {
        // The option's runtime type picks the directive form. For example, ("news", null) gives
        // `#tiles("news")`, while ("news", "db") gives `#xtiles("news","db")`.
        if (option == null) {
            return String.format(TILE_PAGE_CONTENT, name);
        }
        if (option instanceof String) {
            return String.format(TILE_DB_CONTENT, name, option);
        }
        return String.format(TILE_JSON_CONTENT, name, option);
    }

    /**
     * Themes and scripts go into separate parser-variable groups, "theme" and "script". Each group
     * is written back only when its builder reports it added an entry. A fresh records list is
     * created for each group, so child tiles are deduplicated per walk.
     */
    protected final void updatePage(ParserContext context, TileDTO tile) throws IOException {
        // 加载主题
        if (!CollectionUtils.isEmpty(tile.getThemes())) {
            Map<String, Object> vars = getParserVariables(context, "theme");
            List<String> records = new ArrayList<>();
            if (themeBuilder(context.getSite().getUuid(), records, tile, vars)) {
                setParserVariables(context, "theme", vars);
            }
        }
        // 脚本文件
        if (!CollectionUtils.isEmpty(tile.getScripts())) {
            Map<String, Object> vars = getParserVariables(context, "script");
            List<String> records = new ArrayList<>();
            if (scriptBuilder(context.getSite().getUuid(), records, tile, vars)) {
                setParserVariables(context, "script", vars);
            }
        }
    }

    /**
     * Keys are processed in sorted order, and only the part after the first "#" is used, so
     * "02#css/a.css" becomes "css/a.css". Keys that valueExisted reports as already present are
     * skipped. A kept value stays as is only if it is an environment tag or "less" in any case;
     * otherwise it becomes "theme". Each new key gets a prefix computed from the current entry
     * count. Child tiles are walked recursively, and adding a child's name to records before
     * recursing stops cycles. Children not found are skipped without being recorded.
     */
    public static boolean themeBuilder(String siteUUID, List<String> records, TileDTO tile,
                                       Map<String, Object> vars) {
        boolean hit = false;
        List<String> names = new LinkedList<>();
        for (String key : tile.getThemes().keySet()) {
            names.add(key);
        }
        Collections.sort(names);
        for (String key : names) {
            String value = tile.getThemes().get(key);
            // Only the first "#" splits the key, so "a#b#c" keeps "b#c".
            if (key.indexOf("#") >= 0) {
                key = key.substring(key.indexOf("#") + 1);
            }
            if (!valueExisted(vars.keySet(), key, 4)) {
                if (!HeaderTag.environmentTag(value)) {
                    if (!"less".equalsIgnoreCase(value)) {
                        value = "theme";
                    }
                }
                hit = true;
                vars.put(getOrderPrefix(vars.size(), 3) + "#" + key, value);
            }
        }
        if (!CollectionUtils.isEmpty(tile.getChildrenTiles())) {
            for (String childName : tile.getChildrenTiles()) {
                if (records.contains(childName)) continue;
                TileDTO child = WidgetManager.INSTANCE.getByName(siteUUID, childName);
                if (child == null) continue;
                records.add(childName);
                themeBuilder(siteUUID, records, child, vars);
            }
        }
        return hit;
    }

    /**
     * Mirrors themeBuilder for scripts, with the same sorting, key trimming, prefixing and child
     * walk. The difference is that any value that is not an environment tag is replaced by an
     * empty string.
     */
    public static boolean scriptBuilder(String siteUUID, List<String> records, TileDTO tile,
                                        Map<String, Object> vars) {
        boolean hit = false;
        List<String> names = new LinkedList<>();
        for (String key : tile.getScripts().keySet()) {
            names.add(key);
        }
        Collections.sort(names);
        for (String key : names) {
            String value = tile.getScripts().get(key);
            if (key.indexOf("#") >= 0) {
                key = key.substring(key.indexOf("#") + 1);
            }
            if (!valueExisted(vars.keySet(), key, 4)) {
                if (!HeaderTag.environmentTag(value)) {
                    value = "";
                }
                hit = true;
                vars.put(getOrderPrefix(vars.size(), 3) + "#" + key, value);
            }
        }
        if (!CollectionUtils.isEmpty(tile.getChildrenTiles())) {
            for (String childName : tile.getChildrenTiles()) {
                if (records.contains(childName)) continue;
                TileDTO child = WidgetManager.INSTANCE.getByName(siteUUID, childName);
                if (child == null) continue;
                records.add(childName);
                scriptBuilder(siteUUID, records, child, vars);
            }
        }
        return hit;
    }
}
