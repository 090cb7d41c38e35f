/*
 * SynEventMessage counterpart of GlobalMessageAbstraction, which rebuilds from JSON the same way
 * using this instance's childrenConvertMap.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.SynEventMessage;
import com.inet.xportal.web.util.JSONUtils;

import net.sf.json.JSONObject;

public abstract class GlobalSynMessageAbstraction extends GlobalEventAbstract implements SynEventMessage {

	private static final long serialVersionUID = 8959276589352013916L;

	public GlobalSynMessageAbstraction eventMessage(JSONObject object, Class<?> c) {
		// The cast throws ClassCastException if the converted object is not a
		// GlobalSynMessageAbstraction.
		return (GlobalSynMessageAbstraction) JSONUtils.magicObject(object, c, this.childrenConvertMap());
	}
}
