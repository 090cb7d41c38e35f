/*
 * Base for handlers of keyed import jobs. queue marks a JSON object with the "importqueue" flag
 * and the caller's key, and delivery hands the key and the full message to the subclass's
 * importWithKey.
 */
package com.inet.xportal.thesis.queueservice;

import com.inet.xportal.thesis.kafka.QueueProcessAbstraction;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.util.JSONUtils;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

public abstract class ImportQueueMessageBO extends QueueProcessAbstraction {

    protected ImportQueueMessageBO(final CloudThesisConfig config) {
        super(config);
    }

    @Override
    public final boolean matched(JSONObject message) {
        return JSONUtils.hasKey(message, "importqueue")
                && message.getBoolean("importqueue");
    }

    /**
     * Receives the non-empty key and the whole delivered JSON, including the two added fields. Any
     * exception it throws is logged and dropped by messageDelivery.
     */
    protected abstract void importWithKey(final String key, final JSONObject message) throws Exception;

    /**
     * Adds the two fields to the caller's own JSONObject before serializing it, so the caller's
     * object is changed.
     */
    public final void queue(final String messageKey, JSONObject jsonObject) {
        jsonObject.put("importqueue", true);
        jsonObject.put("importkey", messageKey);
        queueMessage(jsonObject.toString());
    }

    @Override
    public final void messageDelivery(JSONObject message) {
        logger.debug("Import message queue : {}", message);
        if (JSONUtils.hasKey(message, "importkey")) {
            final String key = message.getString("importkey");
            // A missing or empty key skips the import without logging anything beyond the debug
            // line.
            if (StringUtils.hasLength(key)) {
                try {
                    logger.debug("Import {}", message);
                    importWithKey(key, message);
                } catch (Throwable thrown) {
                    logger.warn("Message import fail.", thrown);
                }
            }
        }
    }
}
