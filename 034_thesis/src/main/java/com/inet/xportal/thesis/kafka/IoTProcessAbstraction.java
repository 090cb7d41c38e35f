/*
 * Base for IoT message processing: it completes a message's routing fields, runs the subclass
 * rule, and publishes each resulting command to Kafka. The first message overload stamps client
 * and device identity onto the JSON, and the second one validates it and resolves the client from
 * storage if none was given. That second overload chooses the action type, logs and notifies for
 * stored-client INFORMATION messages, and sends each command to a host topic. Every message that
 * passes validation produces one analytics event with its key count and processing time, including
 * failed ones.
 */
package com.inet.xportal.thesis.kafka;

import com.inet.xportal.module.web.bo.IoTClientBO;
import com.inet.xportal.module.web.bo.IoTThingBO;
import com.inet.xportal.module.web.bo.IoTThingLogBO;
import com.inet.xportal.module.web.data.IoTDevice;
import com.inet.xportal.module.web.model.IoTClient;
import com.inet.xportal.module.web.model.IoTThing;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.protocol.MessageType;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.inject.Inject;

import net.sf.json.JSONObject;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IoTProcessAbstraction {

    /**
     * This is the prefix of every command topic, with the target host appended to form the full
     * topic name.
     */
    public static final String QUEUE_CONTEXT_PREFIX = "kafka-iot-message";
    protected static final Logger logger = LoggerFactory.getLogger(IoTProcessAbstraction.class);
    /**
     * These producer settings are shared by every producer created in command().
     */
    private final Properties props = new Properties();
    @Inject
    private IoTThingLogBO logBO;
    @Inject
    protected IoTThingBO thingBO;
    @Inject
    protected IoTClientBO clientBO;

    /**
     * The producer waits for all in-sync replicas to acknowledge and retries a send up to 3 times.
     */
    protected IoTProcessAbstraction(CloudThesisConfig config) {
        props.put("bootstrap.servers", config.kafkaHosts());
        props.put("acks", "all");
        props.put("retries", 3);
    }

    public final void message(IoTClient client, IoTDevice device, JSONObject obj) {
        // The message is ignored unless a client with a token and a vertx host is known, since
        // both are needed to route commands back.
        if (client == null || !StringUtils.hasLength(client.getTokenID()) || !StringUtils.hasLength(client.getVertxHost())) {
            return;
        }
        obj.put("clientId", client.getClientId());
        obj.put("apikey", client.getApikey());
        obj.put("tokenID", client.getTokenID());
        obj.put("vertxHost", client.getVertxHost());
        // A missing, id-less or non-ENABLED device falls back to the client's own id, and
        // actionType is forced to INFORMATION. Later, deviceId equal to clientId makes the message
        // itself the only command.
        if (device == null || !StringUtils.hasLength(device.getDeviceId()) || !"ENABLED".equalsIgnoreCase(device.getStatus())) {
            obj.put("deviceId", client.getClientId());
            obj.put("actionType", ActionType.INFORMATION.name());
        } else {
            obj.put("deviceId", device.getDeviceId());
            // For an enabled device, an actionType set by the caller is kept.
            if (!JSONUtils.hasKey(obj, "actionType")) {
                obj.put("actionType", ActionType.INFORMATION.name());
            }
        }
        message(obj, client);
    }

    public final void message(JSONObject obj, IoTClient client) {
        logger.debug("Message : {}", obj);
        // Invalid messages return before the try, so they produce no analytics event.
        if (!IoTContextService.messageValid(obj)) {
            return;
        }
        JSONObject analytics = new JSONObject();
        // dataLength is the number of top-level keys in the message, not its byte size.
        analytics.put("dataLength", obj.size());
        long processStart = System.currentTimeMillis();
        boolean fromDb = false;
        try {
            String clientId = obj.getString("clientId");
            String apikey = obj.getString("apikey");
            String tokenId = obj.getString("tokenID");
            String vertxHost = obj.getString("vertxHost");
            String deviceId = obj.getString("deviceId");
            // With no client given, the client is loaded by clientId and apikey, and fromDb marks
            // the message as coming from outside.
            if (client == null) {
                fromDb = true;
                client = clientBO.loadByKey(clientId, apikey);
            }
            if (client != null) {
                // The default type is DECISION for loaded clients and INFORMATION otherwise. An
                // actionType that names no ActionType constant makes valueOf throw, and the code
                // falls back to the same default.
                String aType = (fromDb ? ActionType.DECISION.name() : ActionType.INFORMATION.name());
                if (JSONUtils.hasKey(obj, "actionType")) {
                    aType = obj.getString("actionType");
                    try {
                        if (ActionType.valueOf(aType) == null) {
                            aType = (fromDb ? ActionType.DECISION.name() : ActionType.INFORMATION.name());
                        }
                    } catch (Throwable ex) {
                        aType = (fromDb ? ActionType.DECISION.name() : ActionType.INFORMATION.name());
                    }
                }
                analytics.put("clientId", clientId);
                analytics.put("apikey", apikey);
                analytics.put("vertxHost", vertxHost);
                analytics.put("deviceId", deviceId);
                analytics.put("actionType", aType);
                // No thing lookup happens when the message addresses the client itself.
                IoTThing thing = (clientId.equals(deviceId) ? null : thingBO.loadByDevice(deviceId));
                // Only INFORMATION messages whose client was loaded here are written to the thing
                // log and pushed to the client's members.
                if (fromDb && ActionType.INFORMATION.name().equalsIgnoreCase(aType)) {
                    if (thing != null) {
                        logBO.transfer(client, thing, obj);
                    }
                    messageNotify(deviceId, obj, client);
                }
                // A client-addressed message is sent back as its own single command. Any other
                // message gets commands from the subclass rule.
                List<JSONObject> cmds = clientId.equals(deviceId)
                        ? Arrays.asList(obj)
                        : bizProcess(client, thing, clientId, apikey);
                if (!CollectionUtils.isEmpty(cmds)) {
                    for (JSONObject command : cmds) {
                        // A command's own vertxHost is used only if the command also has both
                        // tokenID and deviceId, and the key is removed before sending. For
                        // example, {vertxHost:"h2", deviceId:"d9"} lacks tokenID, so the token is
                        // added and the host goes back to the message's vertxHost.
                        String host = vertxHost;
                        if (JSONUtils.hasKey(command, "vertxHost")) {
                            host = command.getString("vertxHost");
                            command.remove("vertxHost");
                        }
                        if (!JSONUtils.hasKey(command, "tokenID")) {
                            command.put("tokenID", tokenId);
                            host = vertxHost;
                        }
                        if (!JSONUtils.hasKey(command, "deviceId")) {
                            // Filling in deviceId also replaces any tokenID in the command with
                            // the message's token.
                            command.put("deviceId", deviceId);
                            command.put("tokenID", tokenId);
                            host = vertxHost;
                        }
                        // clientId is always overwritten, so a command cannot be sent under
                        // another client's id.
                        command.put("clientId", clientId);
                        if (!JSONUtils.hasKey(command, "actionType")) {
                            command.put("actionType", aType);
                        }
                        // A send failure throws out of the loop, so later commands in the list are
                        // not sent.
                        command(host, command.toString());
                    }
                }
            } else {
                logger.warn("Message {} process fail.", obj);
                analytics.put("command", "BAD-CLIENT");
            }
        } catch (Throwable th) {
            logger.warn("Message {} process fail.", obj, th);
            analytics.put("command", "FAIL-COMMAND");
        } finally {
            long processEnd = System.currentTimeMillis();
            analytics.put("processTime", (processEnd - processStart));
            ConfigureLoader.INSTANCE.getAnalytics().events("iot_message_analytics", analytics);
        }
    }

    /**
     * Nothing is sent when the client has no members. Otherwise a HELLO message goes to the
     * members as aliases, with every message entry copied as a string.
     */
    protected final void messageNotify(String deviceId, JSONObject obj, IoTClient client) {
        if (CollectionUtils.isEmpty(client.getMembers())) {
            return;
        }
        AckMessageImpl msg = new AckMessageImpl("IoT", deviceId, client.getOrganId());
        msg.setAlias(new TreeSet<>(client.getMembers()));
        msg.setMessageType(MessageType.Type.HELLO);
        for (Object k : obj.keySet()) {
            msg.getMessage().put(XParamUtils.getString(k), XParamUtils.getString(obj.get(k)));
        }
        SiteProfileUtil.lotusProxy().messageSend(msg);
    }

    protected abstract List<JSONObject> bizProcess(IoTClient client, IoTThing thing, String clientId, String apikey);

    /**
     * A new producer is opened and closed for each command, and get() blocks until the broker
     * acknowledges, so the caller waits for each send. Any failure becomes a WebOSBOException
     * naming the topic.
     */
    private void command(String host, String command) throws WebOSBOException {
        KafkaProducer<String, String> producer = null;
        String topic = QUEUE_CONTEXT_PREFIX + host;
        try {
            producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
            producer.send(new ProducerRecord<>(topic, command)).get();
            logger.debug("mesage {} is sent to {}.", command, topic);
        } catch (Throwable ex) {
            logger.warn("mesage {} is sentfail.", command, ex);
            throw new WebOSBOException("Couldn't sent message to " + topic + " topic", ex);
        } finally {
            if (producer != null) {
                producer.close();
            }
        }
    }
    /**
     * INFORMATION and DECISION are the default types chosen in message(). A command's actionType
     * is otherwise taken from the incoming message.
     */
    protected static enum ActionType {

        INFORMATION, DECISION, COMMAND
    }
}
