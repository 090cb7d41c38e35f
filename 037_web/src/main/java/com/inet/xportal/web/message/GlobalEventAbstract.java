package com.inet.xportal.web.message;

import java.util.Map;

/**
 * Shared base for messages rebuilt from JSON through a child-class conversion map.
 */
public abstract class GlobalEventAbstract {

	/**
	 * Maps child property names to the classes used when converting the
	 * message from JSON. Subclasses override this; the default is none.
	 *
	 * @return the conversion map, or null
	 */
	protected Map<String, Class<?>> childrenConvertMap(){
		return null;
	}
}
