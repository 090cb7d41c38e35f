/*
 * Base class for socket message processors. Subclasses decide through matched whether a JSON
 * message applies to them and handle it in messageDelivery. They can also call queueMessage to
 * publish a string to this host's own Kafka topic. The producer settings are built once in the
 * constructor from the CloudThesisConfig Kafka hosts and reused for every send.
 */
package com.inet.xportal.thesis.socket;

import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>SocketProcessAbstraction</p>
 */
public abstract class SocketProcessAbstraction {

    protected static final Logger logger = LoggerFactory.getLogger(SocketProcessAbstraction.class);

    // Kafka Configure
    private final Properties props;
    protected CloudThesisConfig config;
    protected SocketProcessAbstraction(CloudThesisConfig config) {
        this.props = new Properties();
        this.props.put("bootstrap.servers", config.kafkaHosts());
        // With acks set to all, the broker confirms a record only after all in-sync replicas have
        // it; a failed send is retried up to three times.
        this.props.put("acks", "all");
        this.props.put("retries", 3);
        this.config = config;
    }

    public abstract boolean matched(JSONObject message);

    public abstract void messageDelivery(JSONObject message);

    protected final void queueMessage(final String message) throws WebOSBOException {
        // The topic is specific to each host: kafka-local-socket followed by this host's address.
        // Each call opens a new producer and blocks on the send until it is acknowledged. Any
        // failure is rethrown as a WebOSBOException, and the finally block closes the producer
        // whenever it was created.
        String topic = "kafka-local-socket" + WebContext.INSTANCE.hostAddress();
        KafkaProducer<String, String> producer = null;
        try {
            logger.debug("queueMessage {} with message {}", topic, message);
            producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
            producer.send(new ProducerRecord<String, String>(topic, message)).get();
        }catch (Throwable ex) {
            throw new WebOSBOException("Couldn't sent message to " + topic + " topic", ex);
        }finally {
            if (producer != null) {
                producer.close();
            }
        }
    }

}
