/*
 * Runs the trigger data services registered under this service's name across the applications the
 * current user can reach, and merges their results into one JSON object. The object overloads turn
 * the source into a parameter map through paramsBuilder and then share one path. That path
 * collects application patterns, asks the trigger store for a method-to-application map, and
 * invokes each entry through the inherited discovery. A subclass that implements TriggerCallback
 * also passes a callback marker, which the base class's discoveryCallback later parses.
 */
package com.inet.xportal.nosql.web.discovery;

import com.inet.xportal.nosql.web.bo.TriggerServiceBO;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;

/**
 * Marker type that designates data service class. This tool is to invoke the
 * designated trigger data services among different applications.
 */
public abstract class TriggerServiceMarker extends DiscoveryMethodDataservice {

    @Inject
    private TriggerServiceBO triggerBO;

    protected final JSONObject discoveryTrigger(Object object) {
        return discoveryTrigger(paramsBuilder(object));
    }

    protected final JSONObject discoveryTrigger(Object object, Map<String, Object> defaults) {
        return discoveryTrigger(paramsBuilder(object, defaults));
    }

    protected final JSONObject discoveryTrigger(Map<String, Object> params) {
        List<String> prefixes = new ArrayList<>();
        // Add current application.
        prefixes.add(action.getApplication());
        // The current application comes first, and available applications are appended once each,
        // skipping duplicate patterns.
        List<ApplicationDTO> applications = applications(action.getPrincipal());
        if (!CollectionUtils.isEmpty(applications)) {
            for (ApplicationDTO application : applications) {
                if (application.available() && !prefixes.contains(application.getPattern())) {
                    prefixes.add(application.getPattern());
                }
            }
        }
        JSONObject json = new JSONObject();
        Map<String, String> requests = triggerBO.triggers(getName(), action.getApplication(), prefixes);
        /**
         * To be set params to the json as the return values.
         */
        if (!CollectionUtils.isEmpty(params)) {
            // The input parameters are copied into the result before the callback key is added, so
            // the result never contains that key.
            json.putAll(params);
        }
        if (!CollectionUtils.isEmpty(requests)) {
            if (ClazzUtils.isExtendedFrom(this.getClass(), TriggerCallback.class)) {
                // For application "crm" the value is "triggerCallback#crm", which
                // discoveryCallback splits on "#" into exactly two parts. The key is put into the
                // params map itself.
                params.put(TriggerCallback.SYSTEM_TRIGGER_CALLBACK, "triggerCallback#" + this.action.getApplication());
            }
            for (String method : requests.keySet()) {
                try {
                    // Each trigger runs locally or over RPC depending on its application; a
                    // failure is logged and the remaining triggers still run.
                    Object value = discovery(requests.get(method), method, params);
                    logger.debug("trigger from {} with value {}", method, value);
                    if (value != null) {
                        // Returned values are merged into the result, so a key returned by several
                        // triggers keeps the last value merged.
                        json.putAll(JSONUtils.toMap(value));
                    }
                } catch (Throwable t) {
                    logger.warn("discoveryTrigger {} from " + requests.get(method) + " application executed fail.",
                            method, t);
                }
            }
        }
        return json;
    }

}
