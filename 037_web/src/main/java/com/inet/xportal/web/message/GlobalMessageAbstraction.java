/*
 * Base for event messages rebuilt from JSON: eventMessage passes the object, the target class and
 * this instance's childrenConvertMap (null unless overridden) to JSONUtils.magicObject, then casts
 * the result.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;
import com.inet.xportal.web.util.JSONUtils;

import net.sf.json.JSONObject;

public abstract class GlobalMessageAbstraction extends GlobalEventAbstract implements EventMessage {

	private static final long serialVersionUID = 8480241031856521361L;

	public GlobalMessageAbstraction eventMessage(JSONObject object, Class<?> c) {
		return (GlobalMessageAbstraction) JSONUtils.magicObject(object, c, this.childrenConvertMap());
	}
}
