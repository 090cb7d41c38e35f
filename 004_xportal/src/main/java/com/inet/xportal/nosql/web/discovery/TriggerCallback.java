package com.inet.xportal.nosql.web.discovery;

import net.sf.json.JSONObject;

/**
 * The extension callback from the {@link TriggerService}.
 *
 * @see TriggerServiceMarker
 */
public interface TriggerCallback {

    /**
     * Request parameter key whose value has the form "triggerCallback#<application>", parsed by
     * discoveryCallback.
     */
    public static final String SYSTEM_TRIGGER_CALLBACK = "system_trigger_callback";

    /**
     * The callback of the {@link TriggerService} handle. This is to be invoked
     * after the {@link TriggerService} was executed.
     * 
     * @param data
     *            {@link JSONObject}
     */
    void triggerCallback(JSONObject data);
}
