/*
 * Velocity parser context used while a CMS page template renders in design mode. It carries a
 * fresh Velocity context and the template name, or caller-supplied area, style and description
 * maps. It also holds flags that the render can set: layout mode, design and area support. Named
 * value maps stored with setValue, such as "cmsArea" or "cmsNav", are what CMSLayoutParserImpl
 * reads back after rendering. Compile mode forces pageLayoutMode to false whatever the layout flag
 * holds.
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
	 * context of velocity.
	 */
	private final Context context = new VelocityContext();

	/**
	 * Render results keyed by marker name, each a map of entries; cleared only by clear().
	 */
	private final Map<String, Map<String, Object>> values = new HashMap<String, Map<String, Object>>();
	/**
	 * Plugin JSON registered per plugin name through widgetPlugin; a repeated name replaces the
	 * earlier entry.
	 */
	private final Map<String, JSONObject> widgetPlugin = new HashMap<String, JSONObject>();

	/**
	 * Null when built from a template name alone; set only by the map-taking constructors.
	 */
	private final Map<String, String> styles;

	private final Map<String, String> desc;

	private final Map<String, String> locator;

	/**
	 * name of template.
	 */
	private final String name;
	private final String theme;

	/**
	 * description.
	 */
	private String description;

	private String menu;
	private String function;
	private String html;

	/**
	 * Layout of page (true).
	 */
	private boolean layout = false;
	private boolean design = false;
	private boolean areaSuported = false;

	/**
	 * id of page.
	 */
	private final String pageID;

	/**
	 * True means compile mode, in which pageLayoutMode always reports false.
	 */
	private final boolean compile;

	public DesignParserContext(String name) {
		this(name, false);
	}

	/**
	 * @param name name of template
	 * @param compile compile mode
	 */
	public DesignParserContext(String name, boolean compile) {
		// The name-only path leaves all three maps null, so getStyles, getAttributes and
		// getAreaMap return null for such contexts.
		super();
		this.name = name;
		this.theme = "";
		this.pageID = "";
		this.compile = compile;
		this.locator = null;
		this.desc = null;
		this.styles = null;
	}

	public DesignParserContext(Map<String, String> locator, Map<String, String> styles, Map<String, String> desc,
			String theme, String pageID) {
		// This form always renders in compile mode.
		this(locator, styles, desc, theme, pageID, true);
	}

	public DesignParserContext(Map<String, String> locator, Map<String, String> styles, Map<String, String> desc,
			String theme, String pageID, boolean require) {
		super();
		this.name = "";
		this.theme = theme;
		this.pageID = pageID;
		this.compile = require;
		this.locator = locator;
		this.desc = desc;
		this.styles = styles;
	}

	@Override
	public boolean pageLayoutMode() {
		// Example: compile true with layout true gives false; compile false gives whatever layout
		// holds.
		return !this.compile ? layout : false;
	}

	/**
	 * default is not layout mode.
	 */
	public void setLayoutMode(boolean mode) {
		this.layout = mode;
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

	public void widgetPlugin(String plugin, JSONObject content) {
		this.widgetPlugin.put(plugin, content);
	}

	public Map<String, JSONObject> getWidgetPlugin() {
		return widgetPlugin;
	}

	public Map<String, String> getStyles() {
		return styles;
	}

	public Map<String, String> getAttributes() {
		return desc;
	}

	public Map<String, String> getAreaMap() {
		return locator;
	}

	/**
	 * Always true: every context of this type renders in design mode.
	 */
	@Override
	public boolean pageDesignMode() {
		return true;
	}

	public boolean isCompile() {
		return this.compile;
	}

	public String getTheme() {
		return theme;
	}

	public String getPageID() {
		return pageID;
	}

	public void clear() {
		this.values.clear();
	}

	public boolean debug() {
		return false;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Several ParserContext members return null here (dependency, item id, redirect page, site,
	 * script context), so callers must handle null from them.
	 */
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

	public Map<String, Object> getValue(String value) {
		return this.values.get(value);
	}

	public Map<String, Map<String, Object>> getValues() {
		return this.values;
	}

	public boolean hasKey(String key) {
		return this.values.containsKey(key);
	}

	public ScriptContext scriptContext() {
		return null;
	}

	public void setValue(String key, Map<String, Object> value) {
		this.values.put(key, value);
	}

	/**
	 * Reports whether any HTML was set; null or empty both give false.
	 */
	public boolean start() {
		return StringUtils.hasLength(this.html);
	}

	public void setHtml(String html) {
		this.html = html;
	}

	/**
	 * Rendering with supplied maps, in the order the page services pass them: area map,
	 * attributes, styles (theme and page id stay empty).
	 */
	public DesignParserContext(Map<String, String> areaMap, Map<String, String> attributes, Map<String, String> styles) {
		// Compile mode is on for this form.
		this(areaMap, attributes, styles, true);
	}

	public DesignParserContext(Map<String, String> areaMap, Map<String, String> attributes, Map<String, String> styles,
			boolean compile) {
		// The attributes map becomes the desc map returned by getAttributes, and styles the map
		// returned by getStyles; theme and page id are empty.
		this(areaMap, styles, attributes, "", "", compile);
	}

	private String identifier;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

}
