/*
 * Holds the state of one design-mode parse: a fresh Velocity context, a map of named value maps
 * that the template fills through setValue, and flags for layout, design and area support.
 * CMSLayoutParserImpl creates one per parse, passes it to the engine, and afterwards reads the
 * value maps, the flags and the description. The name-based constructors serve page analysis and
 * leave the area, attribute and style maps null. The map-based constructors serve rendering with
 * those maps, an empty name and compile mode on by default.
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

import org.apache.shiro.util.StringUtils;

/**
 * The Class implements applications parser state
 */
public class DesignParserContext implements ParserContext {

    private final Context context = new VelocityContext();

    /**
     * Keyed by section, such as "cmsArea" or "cmsNav"; each inner map is whatever the template
     * stored, and setValue replaces it whole when a key repeats.
     */
    private final Map<String, Map<String, Object>> values = new HashMap<String, Map<String, Object>>();

    private final Map<String, String> styles;

    private final Map<String, String> attributes;

    private final Map<String, String> areaMap;

    private final String name;

    private String description;

    private String html;

    private boolean layout = false;

    private boolean design = false;

    private boolean areaSuported = false;

    /**
     * In compile mode pageLayoutMode reports false, whatever setLayoutMode recorded.
     */
    private final boolean compile;

    public DesignParserContext(String name) {
        this(name, false);
    }

    public DesignParserContext(String name, boolean compile) {
        this.name = name;
        this.compile = compile;
        this.areaMap = null;
        this.attributes = null;
        this.styles = null;
    }

    public DesignParserContext(Map<String, String> areaMap, Map<String, String> attributes, Map<String, String> styles) {
        this(areaMap, attributes, styles, true);
    }

    public DesignParserContext(Map<String, String> areaMap, Map<String, String> attributes, Map<String, String> styles,
            boolean compile) {
        this.name = "";
        this.compile = compile;
        this.areaMap = areaMap;
        this.attributes = attributes;
        this.styles = styles;
    }

    @Override
    public boolean pageLayoutMode() {
        // For example, compile false with layout true gives true, while compile true gives false
        // either way.
        return compile ? false : layout;
    }

    public void setLayoutMode(boolean layoutMode) {
        this.layout = layoutMode;
    }

    public boolean isDesign() {
        return design;
    }

    public void setDesign(boolean design) {
        this.design = design;
    }

    /**
     * areaSuported
     *
     * @return the areaSuported
     */
    public boolean isAreaSuported() {
        return areaSuported;
    }

    /**
     * areaSuported
     *
     * @param areaSuported
     *            the areaSuported to set
     */
    public void setAreaSuported(boolean areaSuported) {
        this.areaSuported = areaSuported;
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

    /**
     * Reports design mode for every instance, whatever the design field holds.
     */
    @Override
    public boolean pageDesignMode() {
        return true;
    }

    public boolean isCompile() {
        return compile;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, Boolean> getRedirectPage() {
        return null;
    }

    public SiteDTO getSite() {
        return null;
    }

    /**
     * Returns null for a key the template never set.
     */
    public Map<String, Object> getValue(String key) {
        return values.get(key);
    }

    public Map<String, Map<String, Object>> getValues() {
        return values;
    }

    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    public ScriptContext scriptContext() {
        return null;
    }

    public void setValue(String key, Map<String, Object> map) {
        values.put(key, map);
    }

    /**
     * True only after setHtml has been given a non-null, non-empty string.
     */
    public boolean start() {
        return StringUtils.hasLength(html);
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
