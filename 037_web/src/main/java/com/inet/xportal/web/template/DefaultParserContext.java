/*
 * Holds the state for one template parse: named value maps, a dependency list, widget plugins, a
 * Velocity context, a script context and the action's name, item id, site and descriptive strings.
 * Its getters return the live fields rather than copies, so callers fill and read the same
 * collections across the parse. Design and layout modes always report false, start always reports
 * true, and debug mode depends only on whether a site was given.
 */
package com.inet.xportal.web.template;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;
import com.inet.xportal.web.data.SiteDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Default implementations for a parser context. 
 * 
 */
public class DefaultParserContext implements ParserContext {

	/**
	 * Each key holds one value map; setValue replaces an earlier map under the same key, and
	 * clear() empties only this map, not the dependency, widget or redirect collections.
	 */
	private final Map<String, Map<String, Object>> values = new HashMap<String, Map<String, Object>>();

	private final List<String> dependency = new ArrayList<String>();

	private final Map<String, JSONObject> widgetPlugin = new HashMap<String, JSONObject>();

	/**
	 * HashMap iteration has no order, so this list records plugin names in first-registration
	 * order for callers that need a stable sequence.
	 */
	private final List<String> widgetPluginSorted = new ArrayList<String>();

	private final Context context = new VelocityContext();

	private final ScriptContext scriptCtx = new ScriptContext();

	private final SiteDTO site;

	private final String name;

	private String description;

	private String menu;

	private String function;

	/**
	 * Protected so subclasses can read it directly; PageParserContext's getHtml does so.
	 */
	protected String html;

	protected String identifier;

	private final String itemID;

	private final Map<String, Boolean> redirectPage = new HashMap<String, Boolean>();

	/**
	 * Constructs a default parser context.
	 * 
	 * @param name
	 *            action name associated to the parser context
	 * @param itemID
	 *            item id associated to the action
	 * @param site
	 *            site associated to the parser context
	 */
	public DefaultParserContext(String name, String itemID, SiteDTO site) {
		this.name = name;
		this.itemID = itemID;
		this.site = site;
	}

	@Override
	public boolean pageDesignMode() {
		return false;
	}

	@Override
	public boolean pageLayoutMode() {
		return false;
	}

	@Override
	public void setValue(final String key, final Map<String, Object> value) {
		values.put(key, value);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Map getValue(final String key) {
		return values.get(key);
	}

	@Override
	public ScriptContext scriptContext() {
		return scriptCtx;
	}

	@Override
	public boolean hasKey(final String key) {
		return values.containsKey(key);
	}

	@Override
	public void clear() {
		values.clear();
	}

	@Override
	public boolean debug() {
		// Debug mode is true exactly when the context was built with a null site.
		return site == null;
	}

	@Override
	public final void widgetPlugin(final String name, final JSONObject plugin) {
		// The first registration of a name wins: registering "a", "b", "a" leaves the list as [a,
		// b] and the map keeps the first "a" plugin, so the list never holds duplicates.
		if (!widgetPlugin.containsKey(name)) {
			widgetPlugin.put(name, plugin);
			widgetPluginSorted.add(name);
		}
	}

	@Override
	public boolean start() {
		// Always true here; PageParserContext overrides it to require a non-empty html value.
		return true;
	}

	@Override
	public Map<String, Map<String, Object>> getValues() {
		// The field itself is returned, so entries a caller adds or removes show up in hasKey and
		// getValue.
		return values;
	}

	@Override
	public List<String> getDependency() {
		return dependency;
	}

	public Map<String, JSONObject> getWidgetPlugin() {
		return widgetPlugin;
	}

	public List<String> getWidgetPluginSorted() {
		return widgetPluginSorted;
	}

	@Override
	public Context getContext() {
		return context;
	}

	public ScriptContext getScriptCtx() {
		return scriptCtx;
	}

	@Override
	public SiteDTO getSite() {
		return site;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getMenu() {
		return menu;
	}

	public String getFunction() {
		return function;
	}

	public String getHtml() {
		return html;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String getItemID() {
		return itemID;
	}

	@Override
	public Map<String, Boolean> getRedirectPage() {
		return redirectPage;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setMenu(String menu) {
		this.menu = menu;
	}

	@Override
	public void setFunction(String function) {
		this.function = function;
	}

	@Override
	public void setHtml(String html) {
		this.html = html;
	}

	@Override
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

}
