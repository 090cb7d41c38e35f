/*
 * Specialises the framework's MessageScaleProcess. Token registration goes to CloudSocketScaleBO,
 * device pushes go through GenericVariantBO, offline messages are stored by MessageOfflineBO and
 * geographic messages by GeoQueueMessageBO. The main work is undelivery: for recipients online on
 * another server, it either publishes the message as JSON to Kafka topics or calls restMessage,
 * and it removes the users it reached from the list it was given. Kafka producer properties are
 * filled once in the constructor and decide which transport is used. Each undelivery call opens
 * its own producer and closes it in a finally block.
 */
package com.inet.xportal.thesis.provider;

import com.inet.xportal.module.web.bo.GenericVariantBO;
import com.inet.xportal.module.web.bo.InstallationBO;
import com.inet.xportal.module.web.bo.MessageOfflineBO;
import com.inet.xportal.module.web.bo.TokenExpiredBO;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.module.web.model.TokenExpired;
import com.inet.xportal.module.web.util.VertxUtils;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.protocol.NotificationService;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.impl.utils.JsonUtil;
import com.inet.xportal.protocol.util.NotifyUtils;
import com.inet.xportal.thesis.queueservice.GeoQueueMessageBO;
import com.inet.xportal.thesis.socket.bo.CloudSocketScaleBO;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.TokenVariant;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.service.MessageScaleProcess;
import com.inet.xportal.web.util.MessageUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.inject.Named;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalOverride(region = "firm-message-scale")
@Named("CloudMessageScaleProcess")
public class CloudMessageScaleProcess extends MessageScaleProcess {

    /**
     * Joined to each member listed by hostsMember to form a Kafka topic name in socket mode.
     */
    public static final String QUEUE_CONTEXT_PREFIX="kafka-local-socket";
    /**
     * These beans are taken from the WebContext cache while the instance is built, so they must be
     * registered before construction; field initialisers run before the constructor body, so
     * config is ready there.
     */
    private final CloudSocketScaleBO scaleBO=WebContext.INSTANCE.cache().getBean(CloudSocketScaleBO.class);
    private final GenericVariantBO variantBO=WebContext.INSTANCE.cache().getBean(GenericVariantBO.class);
    private final CloudThesisConfig config=WebContext.INSTANCE.cache().getBean(CloudThesisConfig.class);
    /**
     * Stays empty when no Kafka hosts are configured. undelivery treats emptiness as "Kafka off".
     */
    private final Properties props = new Properties();

    public CloudMessageScaleProcess() {
        if(StringUtils.hasLength(config.kafkaHosts())){
            props.put("bootstrap.servers", config.kafkaHosts());
            // acks=all waits for every in-sync replica to confirm a record, and retries=3 lets the
            // producer resend a failed record up to three times.
            props.put("acks", "all");
            props.put("retries", 3);
        }
    }

    @Override
    public void register(String token) {
        scaleBO.register(token);
    }

    @Override
    public void unregister(String token) {
        scaleBO.unregister(token);
    }

    @Override
    public boolean verify(String token) {
        return scaleBO.verify(token);
    }

    @Override
    protected Map<TokenVariant, String> deviceTokens(Collection<String> clients) {
        Map<TokenVariant,String> tokens=new HashMap<>();
        SearchDTO installs=WebContext.INSTANCE.cache().getBean(InstallationBO.class).queryDevicesByUsercode(clients);
        logger.debug("deviceTokens found {}", installs);
        if(installs!=null && installs.getTotal()>0)
            for(Installation item : (List<Installation>) installs.getItems()){
                if(StringUtils.hasLength(item.getDeviceToken()) && StringUtils.hasLength(item.getDeviceType())){
                    logger.debug("Devicve {} is added {}", item.getDeviceType(), item.getDeviceToken());
                    tokens.put(new TokenVariant(item.getDeviceType(), item.getDeviceToken()), item.getDeviceType());
                }
            }
        return tokens;
    }

    @Override
    protected NotificationService deviceService() {
        return variantBO;
    }

    @Override
    public boolean externalSave(AckMessageImpl message) {
        return false;
    }

    @Override
    protected void saveMessage(AckMessageImpl message) {
        // Stores the full message together with its body cut by MessageUtil.truncate at 128.
        WebContext.INSTANCE.cache().getBean(MessageOfflineBO.class).saveMessage(message, MessageUtil.truncate(NotifyUtils.getBodyMessage(message), 128));
    }

    @Override
    protected void geographyMessage(AckMessageImpl ackMessage) {
        WebContext.INSTANCE.cache().getBean(GeoQueueMessageBO.class).messageDelivery(ackMessage);
    }

    /**
     * Sets the recipients as the message alias, sorted and de-duplicated by the TreeSet, then
     * sends one JSON record to topic queueName. meta.get() blocks until the broker answers, so a
     * failed send surfaces here as ExecutionException. The alias is overwritten on the shared
     * message object on every call.
     */
    protected final void kafkaMessage(KafkaProducer<String, String> kafka, String queueName, List<String> clients, AckMessageImpl message) throws InterruptedException, ExecutionException {
        message.setAlias(new TreeSet<>(clients));
        String strMessage= JsonUtil.toJson(message);
        logger.debug("queueMessage {} with message {}", queueName, strMessage);
        Future<RecordMetadata> meta=kafka.send(new ProducerRecord<String, String>(queueName, strMessage));
        meta.get();
    }


    /**
     * Delivers the message to users that are online on another server,
     * through kafka topics or the rest endpoint of that server.
     * @param users
     * @param message
     */
    @Override
    protected void undelivery(List<String> users, AckMessageImpl message) {
        // In socket mode, recipients are located through scaleBO; otherwise they are located from
        // stored online tokens.
        if(ConfigureLoader.INSTANCE.socket()){
            // props is final and built in the field initialiser, so emptiness is the real test;
            // without Kafka, socket mode hands everything to the base class.
            if(props==null || props.isEmpty()){
                super.undelivery(users, message);
                return;
            }
            // step found user is active from another server
            KafkaProducer<String, String> kafka=null;
            try {
                // Each map key is sent as the only alias, and each listed item becomes a topic
                // suffix. For {"u1": ["a","b"]}, the message goes to kafka-local-socketa and
                // kafka-local-socketb with alias [u1], and then u1 is removed from users.
                Map<String,List<String>> usersOnline=scaleBO.hostsMember(users);
                logger.debug("Users {} are online from another server", usersOnline);
                if(!CollectionUtils.isEmpty(usersOnline)) {
                    // The producer is built only when someone is online, which avoids connecting
                    // for nothing.
                    kafka = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
                    for(String host : usersOnline.keySet()){
                        for(String item : usersOnline.get(host)) {
                            String toQueue = QUEUE_CONTEXT_PREFIX+item; //to custom queue
                            try {
                                logger.debug("Send message to {} from {} server.", host, toQueue);
                                kafkaMessage(kafka, toQueue, Arrays.asList(host), message);
                            }catch (Throwable ex){
                                logger.warn("Couldn't sent message to {} topic", toQueue, ex);
                            }
                        }
                        // Mutates the caller's list, so users must be a modifiable list.
                        users.remove(host);
                    }
                }
            } finally {
                if(kafka!=null)//always close producer
                    kafka.close();
            }
        }else {
            // Whether Kafka is configured decides both the host key and the
            // transport.
            boolean kafkaConfigured = props!=null && !props.isEmpty();
            // Finds online token records for the given users; each valid token then files its
            // usercode under a host key.
            SearchDTO searchDTO=WebContext.INSTANCE.cache().getBean(TokenExpiredBO.class).userOnline(users);
            if(searchDTO!=null && searchDTO.getTotal()>0){
                Map<String, String> tokenOnlines=new HashMap<>();
                for(TokenExpired token : (List<TokenExpired>) searchDTO.getItems()) {
                    // With Kafka, the token's vertx host is used directly as the topic name.
                    // Without Kafka, VertxUtils.vertxPath gives the key later handed to
                    // restMessage.
                    String host=kafkaConfigured?token.getVertxHost(): VertxUtils.vertxPath(token);
                    // Tokens lacking an id or usercode are skipped, and their users stay in the
                    // list.
                    if(!StringUtils.hasLength(token.getTokenID()) || !StringUtils.hasLength(token.getUsercode()))
                        continue;
                    // Usercodes on the same host are joined with commas: tokens for u1 and u2 on
                    // host h give h -> "u1,u2". A user with two tokens on one host appears twice.
                    if(tokenOnlines.containsKey(host))
                        tokenOnlines.put(host, tokenOnlines.get(host)+","+token.getUsercode());
                    else tokenOnlines.put(host, token.getUsercode());
                    // Users reached through a token leave the list now and come back only if the
                    // send to their host fails.
                    users.remove(token.getUsercode()); // remove to un active from token
                }
                if(tokenOnlines.size()>0){
                    KafkaProducer<String, String> kafka = null;
                    // A failed host is logged and its users go back to the list, and the loop goes
                    // on to the hosts after it.
                    try {
                        // No producer is made without Kafka, so kafka==null selects restMessage
                        // below.
                        if(kafkaConfigured)
                            kafka = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
                        for (String key : tokenOnlines.keySet()) {
                            try {
                                if(kafka!=null)
                                    kafkaMessage(kafka, key, Arrays.asList(tokenOnlines.get(key).split(",")), message);
                                else restMessage(key, JsonUtil.toJson(message));//push message to client
                            } catch (Throwable ex) {
                                logger.warn("Online message sent fail.", ex);
                                // Splits the host's entry back into usercodes so those users count
                                // as undelivered again; a user listed twice is added twice.
                                users.addAll(Arrays.asList(tokenOnlines.get(key).split(",")));
                            }
                        }
                    } catch (Throwable ex) {
                        // Reached when building the producer fails. No host is then sent to, and
                        // the users removed above are not added back.
                        logger.warn("Online message sent fail.", ex);
                    }finally {
                        if(kafka!=null)
                            kafka.close();
                    }
                }
            }
        }
    }
}
