/*
 * Starts a ZooKeeper and a single Kafka broker on free local ports and writes their addresses into
 * cloud-thesis.properties. It then starts the platform and installs the three MSC services that
 * consume the queue, IoT and socket-scale topics, waiting for each consumer group to hold its
 * partition. Tests either call a business object that produces to Kafka, or produce a record
 * themselves to this server's topic. They then read the outcome with records(), which consumes
 * like a gateway, or wait on a store or a session. The broker, ZooKeeper and the three services
 * are shared by every test and stopped after the class, services first.
 */
package com.inet.xportal.thesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.thesis.geobo.GeoConfigBO;
import com.inet.xportal.thesis.geobo.GeoTrackBO;
import com.inet.xportal.module.web.bo.IoTClientBO;
import com.inet.xportal.module.web.bo.TokenExpiredBO;
import com.inet.xportal.module.web.model.IoTClient;
import com.inet.xportal.module.web.model.TokenExpired;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.impl.utils.JsonUtil;
import com.inet.xportal.thesis.kafka.IoTContextService;
import com.inet.xportal.thesis.kafka.IoTProcessAbstraction;
import com.inet.xportal.thesis.kafka.QueueContextService;
import com.inet.xportal.thesis.kafka.QueueProcessAbstraction;
import com.inet.xportal.thesis.kafka.SocketScaleContextService;
import com.inet.xportal.thesis.model.CloudSocketScale;
import com.inet.xportal.thesis.bo.SupervisorSubmitBO;
import com.inet.xportal.thesis.model.SupervisorSubmit;
import com.inet.xportal.thesis.provider.CloudMessageScaleProcess;
import com.inet.xportal.thesis.socket.bo.CloudSocketScaleBO;
import com.inet.xportal.web.cache.SocketManager;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.thesis.model.GeoTrack;
import com.inet.xportal.thesis.queueservice.GeoQueueMessageBO;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.msc.MSContextService;
import com.inet.xportal.web.service.MessageScaleProcess;
import com.inet.xportal.web.util.StringUUID;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import kafka.server.KafkaConfig;
import kafka.server.KafkaServerStartable;

import net.sf.json.JSONObject;

import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.jboss.msc.service.StartContext;
import org.jboss.msc.service.StopContext;
import org.apache.shiro.config.Ini;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Kafka jobs of 034 (queue workers, IoT message processing, messages to users at other servers) on an embedded
 * ZooKeeper and Kafka 1.1.1 broker (the kafka_2.11 and zookeeper jars of the build) on 127.0.0.1, named by
 * cloud-thesis.properties in the server's configuration folder.
 */
public class ThesisKafkaTest {

    /**
     * Serves both the broker and the platform, which gets its address through
     * cloud.zookeeper.hosts.
     */
    private static ServerCnxnFactory zookeeper;

    private static KafkaServerStartable server;

    /**
     * The broker's host:port, shared by the helpers that open producers, consumers and the admin
     * client.
     */
    private static String kafkaHosts;

    /**
     * The three started consumer services, kept so that stop can end each of them.
     */
    private static QueueContextService queue;

    private static IoTContextService iot;

    private static SocketScaleContextService socket;

    @BeforeClass
    public static void start() throws Exception {
        PlatformTestSupport.host();
        File data = Files.createTempDirectory(new File(System.getProperty("user.dir")).toPath(), "kafka").toFile();
        // Port 0 lets the system pick a free port, read back below with getLocalPort; 10 is the
        // limit of client connections.
        zookeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
        // Snapshots and the transaction log share one directory; 2000 is the tick time in
        // milliseconds.
        zookeeper.startup(new ZooKeeperServer(new File(data, "zk"), new File(data, "zk"), 2000));
        String zkHosts = "127.0.0.1:" + zookeeper.getLocalPort();
        int port;
        // A free port is found by binding port 0 and closing the socket at once; the broker's
        // listener then uses that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties broker = new Properties();
        // The broker registers with the ZooKeeper just started.
        broker.put("zookeeper.connect", zkHosts);
        broker.put("broker.id", "0");
        broker.put("listeners", "PLAINTEXT://127.0.0.1:" + port);
        broker.put("log.dirs", new File(data, "logs").getPath());
        // A one-broker cluster can't host the offsets topic at the default replication factor of
        // 3. Without this, the consumer groups could not keep their offsets.
        broker.put("offsets.topic.replication.factor", "1");
        // With 0, the coordinator does not hold back the first rebalance of a new group, so the
        // services' consumers get their partitions sooner.
        broker.put("group.initial.rebalance.delay.ms", "0");
        server = new KafkaServerStartable(KafkaConfig.fromProps(broker));
        server.startup();

        Properties settings = new Properties();
        kafkaHosts = "127.0.0.1:" + port;
        settings.setProperty("cloud.kafka.hosts", kafkaHosts);
        settings.setProperty("cloud.zookeeper.hosts", zkHosts);
        try (OutputStream out = new FileOutputStream(new File(System.getProperty("jboss.server.config.dir"), "cloud-thesis.properties"))) {
            settings.store(out, null);
        }
        // Started only after the properties file is written, so the platform sees the broker and
        // ZooKeeper addresses.
        PlatformTestSupport.platform();
        // the end of the start (WebContextListener): the platform leaves its read-only deploy state
        WebContext.INSTANCE.cache().setWebdeploy(false);

        // the MSC services "kafka-local-queue" and "kafka-iot-message" as the server's service activator installs them:
        // the class files of the application (here those of 034) and the business type of their annotation
        Map<String, URL> urls = new HashMap<>();
        // Class files are looked up where QueueContextService was loaded from, under the thesis
        // package, so only this application's classes are offered to the services.
        Path classes = new File(QueueContextService.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .toPath().resolve("com/inet/xportal/thesis");
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // Keyed by bare file name, so two classes with the same file name in different
                // packages keep only the one walked last.
                urls.put(file.getFileName().toString(), file.toUri().toURL());
            }
        }
        // Each service gets its business type and topic prefix; the prefix also names its consumer
        // group.
        queue = start(new QueueContextService(), urls, QueueProcessAbstraction.class, QueueProcessAbstraction.QUEUE_CONTEXT_PREFIX);
        iot = start(new IoTContextService(), urls, IoTProcessAbstraction.class, IoTProcessAbstraction.QUEUE_CONTEXT_PREFIX);
        socket = start(new SocketScaleContextService(), urls, CloudMessageScaleProcess.class, CloudMessageScaleProcess.QUEUE_CONTEXT_PREFIX);
    }

    /**
     * Configures one MSC service as the service activator would and starts it with a StartContext
     * whose every method returns null. It then waits until the service's consumer group holds a
     * partition, so a test's first record is not produced before anyone listens.
     */
    private static <S extends MSContextService<?>> S start(S service, Map<String, URL> urls, Class<?> business, String name)
            throws Exception {
        service.setClassLoader(Thread.currentThread().getContextClassLoader());
        service.setUrls(urls);
        service.setBusiness(business);
        service.setNames(new String[] { name });
        service.start(context(StartContext.class));
        // the consumer (group = the service id) has joined and holds the topic's partition
        String group = StringUUID.uuid(new String[] { name }).toString();
        kafka.admin.AdminClient admin = kafka.admin.AdminClient.createSimplePlaintext(kafkaHosts);
        try {
            // At most 300 waits of 100 ms, about 30 s. When that runs out, the service is returned
            // anyway, whether or not it holds a partition.
            for (int i = 0; i < 300 && !assigned(admin, group); i++) {
                Thread.sleep(100);
            }
        } finally {
            // The admin client is closed even when the sleep is interrupted.
            admin.close();
        }
        return service;
    }

    @AfterClass
    public static void stop() {
        // Services stop before the broker, so their consumers can leave their groups while the
        // broker still answers. The broker stops before the ZooKeeper it is registered with.
        queue.stop(context(StopContext.class));
        iot.stop(context(StopContext.class));
        socket.stop(context(StopContext.class));
        server.shutdown();
        zookeeper.shutdown();
    }

    @Test
    public void geoMessageGoesThroughTheQueueToItsWorker() throws Exception {
        GeoConfigBO configBO = WebContext.INSTANCE.cache().getBean(GeoConfigBO.class);
        // Marking walker trackable creates the configuration whose uuid is the source of its
        // tracks.
        configBO.trackable("walker", true);
        String source = configBO.loadByUser("walker").getUuid();
        GeoTrackBO trackBO = WebContext.INSTANCE.cache().getBean(GeoTrackBO.class);
        // as the analytics API hands a user's position on: organisation, user, latitude, longitude
        WebContext.INSTANCE.cache().getBean(GeoQueueMessageBO.class).queue("org-t034", "walker", "10.500000", "106.700000");
        // The track is written only after the worker takes the message off Kafka, so the query
        // repeats every 100 ms for up to about 20 s until one track appears.
        SearchDTO<GeoTrack> tracks = trackBO.query(source, 0, 0);
        for (int i = 0; i < 200 && tracks.getTotal() == 0; i++) {
            Thread.sleep(100);
            tracks = trackBO.query(source, 0, 0);
        }
        assertEquals(1, tracks.getTotal());
        // Sent as the string "106.700000" and stored as a number, so it is compared within 0.0001.
        assertEquals(106.7, tracks.getItems().get(0).getLongitude(), 0.0001);
        assertTrue(tracks.getItems().get(0).getTime() > 0);
    }

    @Test
    public void deviceMessageOfAClientIsCommandedBackToItsGateway() throws Exception {
        IoTClient client = new IoTClient();
        client.setClientId("client-t034");
        client.setApikey("key-t034");
        client.setTokenID("token-t034");
        client.setVertxHost("gw1");
        client.setOrganId("org-t034");
        // The client record holds the same clientId, apikey and tokenID as the incoming message,
        // and gateway gw1, whose topic the command is expected on.
        WebContext.INSTANCE.cache().getBean(IoTClientBO.class).add(client);
        // the gateway (the outside host) puts a device message on this server's topic
        JSONObject message = JSONObject.fromObject("{\"clientId\":\"client-t034\",\"apikey\":\"key-t034\",\"tokenID\":\"token-t034\","
                + "\"vertxHost\":\"gw1\",\"deviceId\":\"client-t034\",\"temperature\":\"21\"}");
        Properties props = new Properties();
        props.put("bootstrap.servers", kafkaHosts);
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer())) {
            // get() blocks until the broker acknowledges the record, so it is on the topic before
            // records() begins to read.
            producer.send(new ProducerRecord<>(IoTProcessAbstraction.QUEUE_CONTEXT_PREFIX + WebContext.INSTANCE.hostAddress(),
                    message.toString())).get();
        }
        // a client's own message comes back as its command, on the topic of its gateway
        ConsumerRecords<String, String> records = records(IoTProcessAbstraction.QUEUE_CONTEXT_PREFIX + "gw1");
        assertEquals(1, records.count());
        JSONObject command = JSONObject.fromObject(records.iterator().next().value());
        assertEquals("client-t034", command.getString("deviceId"));
        assertEquals("token-t034", command.getString("tokenID"));
        // The device's own fields come back unchanged in the command.
        assertEquals("21", command.getString("temperature"));
        // loaded from the store, the message is a decision; the gateway host is not handed on
        assertEquals("DECISION", command.getString("actionType"));
        assertFalse(command.containsKey("vertxHost"));
    }

    @Test
    public void deviceMessageIsCommandedByTheRuleExpressionOfItsClient() throws Exception {
        IoTClient client = new IoTClient();
        client.setClientId("client-rule");
        client.setApikey("key-rule");
        client.setTokenID("token-rule");
        client.setOrganId("org-t034");
        // the client's rule (IoTProcessMessageBO runs it in ScriptV8): switch the relay on, named by the context
        client.setRuleExpr("cct.command = function() { var c = new (Java.type('net.sf.json.JSONObject'))();"
                + " c.put('relay', 'on-' + ctx.client.organId); var l = new java.util.ArrayList(); l.add(c); return l; };");
        // Worked: organId is org-t034, so the rule's command carries relay "on-org-t034", which
        // the test reads back.
        WebContext.INSTANCE.cache().getBean(IoTClientBO.class).add(client);
        Properties props = new Properties();
        props.put("bootstrap.servers", kafkaHosts);
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer())) {
            producer.send(new ProducerRecord<>(IoTProcessAbstraction.QUEUE_CONTEXT_PREFIX + WebContext.INSTANCE.hostAddress(),
                    "{\"clientId\":\"client-rule\",\"apikey\":\"key-rule\",\"tokenID\":\"token-rule\",\"vertxHost\":\"gw3\",\"deviceId\":\"sensor-r\"}")).get();
        }
        ConsumerRecords<String, String> records = records(IoTProcessAbstraction.QUEUE_CONTEXT_PREFIX + "gw3");
        assertEquals(1, records.count());
        JSONObject command = JSONObject.fromObject(records.iterator().next().value());
        assertEquals("on-org-t034", command.getString("relay"));
        assertEquals("sensor-r", command.getString("deviceId"));
    }

    @Test
    public void deviceMessageRecordedOnTheDataLakeTopicOfItsAnalytics() throws Exception {
        // [datalake] names the engine; the submitted Druid supervisor of "iot_message_analytics" reads this topic
        Field settings = ConfigureLoader.INIConfigure.class.getDeclaredField("ini");
        settings.setAccessible(true);
        Ini.Section datalake = ((Ini) settings.get(ConfigureLoader.INSTANCE.ini())).addSection("datalake");
        datalake.put("datasource", "druid");
        datalake.put("analyticsEngine", "OLAPDataAnalytics");
        SupervisorSubmit submit = new SupervisorSubmit();
        submit.setAnalyticType("iot_message_analytics");
        // The submitted supervisor names the topic the event is expected on.
        submit.getAttribute().put("topic", "iot-analytics-t034");
        WebContext.INSTANCE.cache().getBean(SupervisorSubmitBO.class).add(submit);
        IoTClient client = new IoTClient();
        client.setClientId("client-lake");
        client.setApikey("key-lake");
        client.setTokenID("token-lake");
        client.setOrganId("org-t034");
        WebContext.INSTANCE.cache().getBean(IoTClientBO.class).add(client);
        Properties props = new Properties();
        props.put("bootstrap.servers", kafkaHosts);
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer())) {
            producer.send(new ProducerRecord<>(IoTProcessAbstraction.QUEUE_CONTEXT_PREFIX + WebContext.INSTANCE.hostAddress(),
                    "{\"clientId\":\"client-lake\",\"apikey\":\"key-lake\",\"tokenID\":\"token-lake\",\"vertxHost\":\"gw2\",\"deviceId\":\"sensor-9\"}")).get();
        }
        ConsumerRecords<String, String> events = records("iot-analytics-t034");
        ((Ini) settings.get(ConfigureLoader.INSTANCE.ini())).removeSection("datalake");
        assertEquals(1, events.count());
        JSONObject event = JSONObject.fromObject(events.iterator().next().value());
        assertEquals("sensor-9", event.getString("deviceId"));
        // Beside the device's own fields, the recorded event gains timestamp and processTime.
        assertTrue(event.has("timestamp") && event.has("processTime"));
    }

    @Test
    public void messageForAUserOnlineAtAGatewayGoesToThatGatewaysTopic() throws Exception {
        TokenExpired token = new TokenExpired();
        token.setTokenID("token-u034");
        token.setUsercode("user-t034");
        // The token places user-t034 online at gateway vx-t034; user-offline has no token.
        token.setVertxHost("vx-t034");
        WebContext.INSTANCE.cache().getBean(TokenExpiredBO.class).add(token);
        AckMessageImpl message = new AckMessageImpl("iChat", "sender-t034", "org-t034");
        message.setAlias(new TreeSet<>(Arrays.asList("user-t034", "user-offline")));
        message.getMessage().put("text", "hello");
        MessageScaleProcess scale = OverrideFactory.INSTANCE.override(MessageScaleProcess.FIRM_MESSAGE_SCALE);
        scale.delivery(message);
        // Here the gateway's topic is the vertxHost itself, with no prefix.
        ConsumerRecords<String, String> records = records("vx-t034");
        assertEquals(1, records.count());
        JSONObject sent = JSONObject.fromObject(records.iterator().next().value());
        // only the user online at that gateway is named
        assertEquals("[\"user-t034\"]", sent.getJSONArray("alias").toString());
        // The message body travels unchanged.
        assertEquals("hello", sent.getJSONObject("message").getString("text"));
    }

    @Test
    public void socketMessageOnThisServersTopicReachesTheMembersSession() throws Exception {
        Queue<Object> received = new ConcurrentLinkedQueue<>();
        // A RemoteEndpoint.Basic whose sendObject records its argument; every call answers null.
        RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RemoteEndpoint.Basic.class }, (proxy, method, args) -> {
                    if ("sendObject".equals(method.getName())) {
                        received.add(args[0]);
                    }
                    return null;
                });
        // A Session proxy that hands out that endpoint for getBasicRemote and null for every other
        // method. It is registered for member-s034, so the worker finds a session for that member
        // here.
        SocketManager.INSTANCE.register("member-s034", (Session) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Session.class }, (proxy, method, args) -> "getBasicRemote".equals(method.getName()) ? remote : null));
        AckMessageImpl message = new AckMessageImpl("iChat", "sender-s034", "org-t034");
        message.setAlias(new TreeSet<>(Arrays.asList("member-s034")));
        message.getMessage().put("text", "from another server");
        // Socket mode is on only for this test and is switched off again in finally, even when
        // producing or waiting fails.
        ConfigureLoader.INSTANCE.ini().setSocket(true);
        try {
            // the other server puts the message for a member connected here on this server's socket topic
            Properties props = new Properties();
            props.put("bootstrap.servers", kafkaHosts);
            try (KafkaProducer<String, String> producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer())) {
                // Produced to the socket-scale prefix plus this server's host address, the topic
                // the started SocketScaleContextService consumes.
                producer.send(new ProducerRecord<>(CloudMessageScaleProcess.QUEUE_CONTEXT_PREFIX + WebContext.INSTANCE.hostAddress(),
                        JsonUtil.toJson(message))).get();
            }
            // Waits up to 200 times 100 ms, about 20 s, for the consumer to push the message
            // through the session.
            for (int i = 0; i < 200 && received.isEmpty(); i++) {
                Thread.sleep(100);
            }
        } finally {
            ConfigureLoader.INSTANCE.ini().setSocket(false);
        }
        assertEquals(1, received.size());
        // The argument sendObject received is parsed as JSON and holds the text sent.
        assertEquals("from another server", JSONObject.fromObject(received.peek()).getJSONObject("message").getString("text"));
    }

    @Test
    public void socketMessageForAMemberAtAnotherServerGoesToThatServersTopic() throws Exception {
        CloudSocketScale elsewhere = new CloudSocketScale();
        elsewhere.setUsername("member-b034");
        elsewhere.setHostAddress("host-b034");
        // The stored record says member-b034 is connected at host-b034, and this server registers
        // no session for that member.
        WebContext.INSTANCE.cache().getBean(CloudSocketScaleBO.class).add(elsewhere);
        AckMessageImpl message = new AckMessageImpl("iChat", "sender-t034", "org-t034");
        message.setAlias(new TreeSet<>(Arrays.asList("member-b034")));
        message.getMessage().put("text", "to another server");
        ConfigureLoader.INSTANCE.ini().setSocket(true);
        try {
            // no session of the member here: the message goes on for the server the member is connected to
            MessageScaleProcess scale = OverrideFactory.INSTANCE.override(MessageScaleProcess.FIRM_MESSAGE_SCALE);
            scale.delivery(message);
        } finally {
            ConfigureLoader.INSTANCE.ini().setSocket(false);
        }
        // Expected on the socket-scale prefix plus host-b034, the topic of that member's server.
        ConsumerRecords<String, String> records = records(CloudMessageScaleProcess.QUEUE_CONTEXT_PREFIX + "host-b034");
        assertEquals(1, records.count());
        JSONObject sent = JSONObject.fromObject(records.iterator().next().value());
        // Only that one member is named.
        assertEquals("[\"member-b034\"]", sent.getJSONArray("alias").toString());
        assertEquals("to another server", sent.getJSONObject("message").getString("text"));
    }

    /** What a gateway reads from its topic. */
    private static ConsumerRecords<String, String> records(String topic) {
        Properties props = new Properties();
        props.put("bootstrap.servers", kafkaHosts);
        // Each topic gets a group of its own, and offsets start at the earliest, so records
        // produced before this consumer subscribes are still read.
        props.put("group.id", "gateway-" + topic);
        props.put("auto.offset.reset", "earliest");
        try (KafkaConsumer<String, String> gateway = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            gateway.subscribe(Arrays.asList(topic));
            // One poll of 500 ms, then up to 40 more while nothing arrives, about 20.5 s in all.
            // The first non-empty batch is returned, and it may hold more than one record.
            ConsumerRecords<String, String> records = gateway.poll(500);
            for (int i = 0; i < 40 && records.isEmpty(); i++) {
                records = gateway.poll(500);
            }
            return records;
        }
    }

    /**
     * True once the group is Stable and its first consumer holds at least one partition. Any
     * RuntimeException from describing the group counts as not yet assigned, so the caller's loop
     * keeps waiting.
     */
    private static boolean assigned(kafka.admin.AdminClient admin, String group) {
        try {
            kafka.admin.AdminClient.ConsumerGroupSummary summary = admin.describeConsumerGroup(group, 1000);
            return "Stable".equals(summary.state()) && summary.consumers().isDefined()
                    && !summary.consumers().get().isEmpty() && !summary.consumers().get().head().assignment().isEmpty();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * A proxy of the given context interface whose every method returns null; it is handed to the
     * services' start and stop.
     */
    private static <T> T context(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> null));
    }
}
