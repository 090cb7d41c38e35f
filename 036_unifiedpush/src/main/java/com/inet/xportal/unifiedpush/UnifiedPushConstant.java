/*
 * Shared strings for push messages: the action attribute key, its mode values, a reference-ID key
 * and the web device type.
 */
package com.inet.xportal.unifiedpush;

public interface UnifiedPushConstant {

    public static final String CHAT_MODE = "ICHAT";

    public static final String TODO_MODE = "TODO";

    public static final String TODO_REFERENCE_ID = "referenceID";

    public static final String NOTIFY_MODE = "NOTIFY";

    public static final String ACTION_ATTRIBUTE = "action";

    public static final String WEB_DEVICE_TYPE = "web";
}
