/*
 * Kafka consumer that turns each received JSON record into a presence acknowledgement. It hands
 * the acknowledgement to the CloudMessageScaleProcess supplied by the base class, passing both the
 * parsed object and the raw JSON string.
 */
package com.inet.xportal.thesis.socket;

import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.impl.utils.JsonUtil;
import com.inet.xportal.thesis.kafka.KafkaConsumerAbstraction;
import com.inet.xportal.thesis.provider.CloudMessageScaleProcess;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;

/**
 * <p>KafkaSocketConsummer</p>
 *
 */
public class KafkaSocketConsummer extends KafkaConsumerAbstraction<CloudMessageScaleProcess> {

    public KafkaSocketConsummer(String groupId, List<String> topics, int numThreads, Map<String, Class<CloudMessageScaleProcess>> processes) {
        super(groupId, topics, numThreads, processes);
    }

    @Override
    protected void bizExecute(CloudMessageScaleProcess process, JSONObject message) {
        // Null or empty records are ignored, and parsed messages without any alias are dropped.
        // Any parse or delivery error is only logged as a warning, so one bad record does not end
        // the call with an exception.
        if (message != null && !message.isEmpty()) {
            String serialMessage = message.toString();
            try {
                AckMessageImpl presence = JsonUtil.fromJson(serialMessage, AckMessageImpl.class);
                if (presence != null && !CollectionUtils.isEmpty(presence.getAlias())) {
                    process.onlineMessage(presence, serialMessage);
                }
            }catch (Throwable ex) {
                logger.warn("Couldn't sent message {}", serialMessage, ex);
            }
        }
    }

}
