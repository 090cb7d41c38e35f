/*
 * Holds the state of one design-time template parse: a Velocity context, per-key value maps,
 * widget plugin JSON by name, and the area, attribute and style maps the page is built from. One
 * constructor family is keyed by a name and leaves the three maps null; the other takes those maps
 * with a theme and page ID and leaves the name empty. The compile flag is fixed at construction
 * and overrides the layout flag, so a compiling parse never reports layout mode, while design mode
 * is always reported. Callers fill values and plugins through setters and read the same maps back
 * through getters.
 */
package com.inet.xportal.sphere.design;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.template.ScriptContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

public class DesignParserContext implements ParserContext {

    /**
     * One Velocity context per parse object; getContext hands out this same instance, so variables
     * put in by one caller are seen by later ones.
     */
    private final Context context = new VelocityContext();

    /**
     * Values keyed by a string; setValue replaces any map already under the key, and clear empties
     * only this map, not widgetPlugin.
     */
    private final Map<String, Map<String,Object>> values = new HashMap<>();
    private final Map<String, JSONObject> widgetPlugin = new HashMap<>();

    /**
     * Null when built with the name-only constructors, so getStyles, getAttributes and getAreaMap
     * return null in that case.
     */
    private final Map<String, String> styles;
    private final Map<String, String> attributes;
    private final Map<String, String> areaMap;

    private final String name;
    private final String theme;

    private String description;
    private String menu;
    private String function;
    private String html;

    protected String identifier;

    private final String pageID;

    private boolean layout = false;
    private boolean design = false;

    private boolean areaSuported = false;

    private final boolean compile;

    /**
     * Defaults compile to false, so layout mode follows setLayoutMode.
     */
    public DesignParserContext(String name) {
        this(name, false);
    }

    public DesignParserContext(String name, boolean compile) {
        this.name = name;
        this.theme = "";
        this.pageID = "";
        this.compile = compile;

        this.areaMap = null;
        this.attributes = null;
        this.styles = null;
    }

    /**
     * Defaults compile to true, so pageLayoutMode returns false whatever setLayoutMode was given.
     */
    public DesignParserContext(Map<String, String> areaMap, Map<String, String> attributes, Map<String, String> styles, String theme, String pageID) {
        this(areaMap, attributes, styles, theme, pageID, true);
    }

    public DesignParserContext(Map<String, String> areaMap, Map<String, String> attributes, Map<String, String> styles, String theme, String pageID, boolean compile) {
        this.name = "";
        this.theme = theme;
        this.pageID = pageID;
        this.compile = compile;

        this.areaMap = areaMap;
        this.attributes = attributes;
        this.styles = styles;
    }

    @Override
    public boolean pageLayoutMode() {
        // Example: compile true with layout true gives false; compile false with layout true gives
        // true.
        return compile ? false : layout;
    }

    public void setLayoutMode(boolean layout) {
        this.layout = layout;
    }

    public boolean isDesign() {
        return design;
    }

    public void setDesign(boolean design) {
        this.design = design;
    }

    public boolean isAreaSuported() {
        return areaSuported;
    }

    public void setAreaSuported(boolean areaSuported) {
        this.areaSuported = areaSuported;
    }

    public void widgetPlugin(String name, JSONObject object) {
        // A second plugin put under the same name replaces the first.
        widgetPlugin.put(name, object);
    }

    /**
     * Returns the field's own map, so entries the caller adds or removes change this context.
     */
    public Map<String, JSONObject> getWidgetPlugin() {
        return widgetPlugin;
    }

    public Map<String, String> getStyles() {
        return styles;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public Map<String, String> getAreaMap() {
        return areaMap;
    }

    @Override
    public boolean pageDesignMode() {
        return true;
    }

    public boolean isCompile() {
        return compile;
    }

    public String getTheme() {
        return theme;
    }

    public String getPageID() {
        return pageID;
    }

    public void clear() {
        values.clear();
    }

    public boolean debug() {
        return false;
    }

    public Context getContext() {
        return context;
    }

    public List<String> getDependency() {
        return null;
    }

    public String getItemID() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public Map<String, Boolean> getRedirectPage() {
        return null;
    }

    public SiteDTO getSite() {
        return null;
    }

    public Map<String, Object> getValue(String key) {
        return values.get(key);
    }

    public Map<String, Map<String,Object>> getValues() {
        return values;
    }

    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    public ScriptContext scriptContext() {
        return null;
    }

    public void setValue(String key, Map<String,Object> value) {
        values.put(key, value);
    }

    /**
     * True only when html is non-null and has at least one character; null or an empty string
     * gives false.
     */
    public boolean start() {
        return StringUtils.hasLength(html);
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
