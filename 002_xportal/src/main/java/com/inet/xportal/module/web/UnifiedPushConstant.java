/*
 * Push messaging constants: three mode names, two attribute keys, a file URI prefix and a device
 * type.
 */
package com.inet.xportal.module.web;

public interface UnifiedPushConstant {

	String CHAT_MODE = "ICHAT";

	String TODO_MODE = "TODO";

	String TODO_REFERENCE_ID = "referenceID";

	String FILE_URI  = "uuid://";

	String NOTIFY_MODE = "NOTIFY";

	String ACTION_ATTRIBUTE = "action";

	String WEB_DEVICE_TYPE = "web";
	
}
