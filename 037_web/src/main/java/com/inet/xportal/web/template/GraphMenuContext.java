package com.inet.xportal.web.template;

import com.inet.xportal.web.data.MenuDTO;
import com.inet.xportal.web.exception.BeanModificationException;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Menu data together with its target and the renderable menu object. 
 * 
 */
public class GraphMenuContext extends MenuDTO {

	/**
	 * Property name written by activeValue on the menu bean or map.
	 */
	public static final String ACTIVE_MENU_ITEM = "mactive";

	private static final long serialVersionUID = -7661396316282725459L;

	private final String target;

	private final Object menu;

	/**
	 * Constructs a menu context. 
	 * 
	 * @param id			menu id
	 * @param name			menu name
	 * @param description	menu description 
	 * @param target		value of the menu target
	 * @param menu			renderable object menu 
	 */
	public GraphMenuContext(final String id, final String name, final String description, final String target, final Object menu) {
		super(id, name, description);
		this.target = target;
		this.menu = menu;
	}

	/**
	 * Returns the tile target associated to the menu.
	 * 
	 * @return tile target
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * Returns the menu data used to generate the related user interface. 
	 * 
	 * @return menu instance
	 */
	public Object getMenu() {
		return menu;
	}

	/**
	 * Set the value as current active item.
	 * 
	 * @param bean		data to update
	 * @param value		key of the menu item
	 * @throws BeanModificationException if the property cannot be set
	 */
	public void activeValue(final Object bean, final String value) throws BeanModificationException {
		// Writes to the given bean instead of this context's own menu.
		setValue(bean, ACTIVE_MENU_ITEM, value);
	}

	/**
	 * Set the value as current active item.
	 * 
	 * @param value		key of the menu item
	 * @throws BeanModificationException if the property cannot be set
	 */
	public void activeValue(final String value) throws BeanModificationException {
		setValue(menu, ACTIVE_MENU_ITEM, value);
	}

	/**
	 * Set the value of the target property into a property bean or map,
	 * if the property is writeable.
	 * 
	 * @param bean		data to modify
	 * @param target	name of the property
	 * @param value		value to set
	 */
	public void setValue(final Object bean, final String target, final String value) throws BeanModificationException {
		// A property that is not writeable is skipped silently, so no exception is raised and
		// nothing changes.
		if (PropertyUtils.isWriteable(bean, target)) {
			try {
				PropertyUtils.setProperty(bean, target, value);
			} catch (IllegalAccessException ex) {
				// Each reflective failure is wrapped so callers handle a single exception type
				// carrying the property name.
				throw new BeanModificationException("Illegal access " + target + " property.", ex);
			} catch (InvocationTargetException ex) {
				throw new BeanModificationException("Missing " + target + " property.", ex);
			} catch (NoSuchMethodException ex) {
				throw new BeanModificationException("The " + target + " property is not supported.", ex);
			}
		}
	}

	/**
	 * Set the value of the target property into a property bean or map.
	 * 
	 * @param target	name of the property
	 * @param value		value to set
	 */
	public void setValue(final String target, final String value) throws BeanModificationException {
		setValue(menu, target, value);
	}

	/**
	 * Blanks the specified value in the menu.
	 * 
	 * @param value to remove
	 */
	public void removeValue(final String value) {
		removeValue(JSONObject.fromObject(menu), "", value);
	}

	/**
	 * Blanks in the menu each string entry that equals the value in its JSON copy, by the entry's dotted path.
	 */
	private void removeValue(final JSONObject object, final String path, final String value) {
		Iterator keys = object.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object data = object.get(key);
			if (data instanceof JSONObject) {
				removeValue((JSONObject) data, path + key + ".", value);
			} else if (data instanceof String && data.equals(value)) {
				setValue(menu, path + key, "");
			}
		}
	}

	/**
	 * Replaces every string entry equal to the value with an empty string,
	 * descending into nested objects.
	 * 
	 * @param object	JSON data to modify, ignored when null
	 * @param value		value to blank
	 */
	public void removeValue(final JSONObject object, final String value) {
		if (object != null) {
			// JSON keys are strings, so the raw iterator entries are cast to String.
			Iterator keys = object.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				Object data = object.get(key);
				// Nested objects are searched recursively; arrays are neither searched nor
				// blanked.
				if (data instanceof JSONObject) {
					removeValue((JSONObject) data, value);
				} else if (data instanceof String && data.equals(value)) {
					// Only the value under an existing key changes, so the key set being iterated
					// stays the same. For example, {"a":"x","b":{"c":"x"}} with value "x" becomes
					// {"a":"","b":{"c":""}}.
					object.element(key, "");
				}
			}
		}
	}
}
