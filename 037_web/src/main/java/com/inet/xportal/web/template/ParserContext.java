package com.inet.xportal.web.template;

import org.apache.velocity.context.Context;
import com.inet.xportal.web.data.SiteDTO;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * The context used for template evaluation.
 *
 */
public interface ParserContext {

	/**
	 * Constant name under which a parser context is expected to be stored.
	 */
	public static final String PARSER_CONTEXT_NAME = "PARSER_CONTEXT_NAME";

	/**
	 * Returns whether this is page design context.
	 *
	 * @return true if this is page design context
	 */
	public boolean pageDesignMode();

	/**
	 * Returns whether this is page layout context.
	 *
	 * @return true if this is page layout context
	 */
	public boolean pageLayoutMode();

	/**
	 * The modules stack to which the layout is dependent.
	 *
	 * @return modules
	 */
	public List<String> getDependency();

	/**
	 * The action name associated to the parser context.
	 *
	 * @return action name
	 */
	public String getName();

	/**
	 * The action identifier associated to the context.
	 *
	 * @return identifier, can be null
	 */
	public String getIdentifier();

	/**
	 * Identifier is optional; implementations accept null.
	 */
	public void setIdentifier(String identifier);

	/**
	 * The action description associated to the context.
	 *
	 * @return description, can be null
	 */
	public String getDescription();

	public void setDescription(String description);

	/**
	 * The action menu associated to the context.
	 *
	 * @return menu name, can be null
	 */
	public String getMenu();

	public void setMenu(String menu);

	/**
	 * There is no matching getter on this interface; the value can only be read through an
	 * implementation.
	 */
	public void setFunction(String function);

	/**
	 * Returns the item id associated to the action.
	 *
	 * @return item id, can be null
	 */
	public String getItemID();

	/**
	 * Returns the site associated to the action.
	 *
	 * @return site instance, can be null
	 */
	public SiteDTO getSite();

	/**
	 * Sets the value into the parser context map.
	 *
	 * @param key
	 * @param value
	 */
	public void setValue(final String key, final Map<String, Object> value);

	/**
	 * In the default implementation this is the live map held by the context, so additions made by
	 * callers are kept.
	 */
	public Map<String, Boolean> getRedirectPage();

	/**
	 * Returns the value associated to the specified key if any.
	 *
	 * @param key
	 * @return data instance, null if any
	 */
	@SuppressWarnings("rawtypes")
	public Map getValue(final String key);

	/**
	 * The map with all values of the context.
	 *
	 * @return map of values
	 */
	public Map<String, Map<String, Object>> getValues();

	/**
	 * The script context related to the parser.
	 *
	 * @return context, never null
	 */
	public ScriptContext scriptContext();

	/**
	 * Returns true if the context contains the specified value key.
	 *
	 * @param key
	 * @return true if the context contains the key
	 */
	public boolean hasKey(final String key);

	/**
	 * Velocity engine context associated to the action.
	 *
	 * @return context, never null
	 */
	public Context getContext();

	/**
	 * Cleans all stored values.
	 */
	public void clear();

	/**
	 * Checks if the context is in debug mode.
	 *
	 * @return true if the context is in debug mode
	 */
	public boolean debug();

	/**
	 * Checks if the parser context is started.
	 *
	 * @return true if the parser is started normally, false otherwise
	 */
	public boolean start();

	/**
	 * In the default implementation only the first plugin registered under a name is kept, and
	 * registration order is recorded.
	 */
	public void widgetPlugin(final String name, final JSONObject plugin);

	/**
	 * Sets the layout html5 tag
	 *
	 * @param html - xhtml or html
	 */
	public void setHtml(String html);
}
