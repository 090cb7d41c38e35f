/*
 * Runs the Kafka consumer that feeds IoT messages to the IoTProcessAbstraction beans. After
 * startup discovery, bizCreate builds a KafkaIoTConsummer over the per-host topics and schedules
 * it on one thread every 100 ms. stopService closes it on that same thread. messageValid is the
 * shared check for the five routing keys that a message must carry.
 */
package com.inet.xportal.thesis.kafka;

import com.inet.xportal.web.annotation.MSCAnnotation;
import com.inet.xportal.web.util.JSONUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.jboss.msc.service.StopContext;

@MSCAnnotation(name = "kafka-iot-message", business = IoTProcessAbstraction.class)
public class IoTContextService extends BizContextAbstraction<IoTProcessAbstraction, KafkaIoTConsummer> {

    /**
     * A single thread keeps consumer ticks from overlapping and runs the close task after any tick
     * already running.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private KafkaIoTConsummer biz;

    /**
     * Closes the consumer on the scheduler's own thread, after a running tick, and the shutdown
     * cancels the later ticks. biz stays null if bizCreate never ran.
     */
    protected final void stopService(StopContext context) {
        if (biz != null) {
            executor.execute(biz::kafkaClose);
        }
        executor.shutdown();
    }

    /**
     * Returns false for null or for a message missing any of clientId, apikey, tokenID, vertxHost
     * or deviceId, and such messages are dropped before processing.
     */
    public static boolean messageValid(JSONObject obj) {
        return obj != null
                && JSONUtils.hasKey(obj, "clientId")
                && JSONUtils.hasKey(obj, "apikey")
                && JSONUtils.hasKey(obj, "tokenID")
                && JSONUtils.hasKey(obj, "vertxHost")
                && JSONUtils.hasKey(obj, "deviceId");
    }

    @Override
    protected void bizCreate(List<String> names, String serviceName, int numberRead, Map<String, Class<IoTProcessAbstraction>> service) {
        biz = new KafkaIoTConsummer(serviceName, names, numberRead, service);
        if (biz != null) {
            // The first tick runs after 100 ms and then every 100 ms. Under
            // ScheduledExecutorService rules, a tick that throws stops all later ticks.
            executor.scheduleAtFixedRate(biz, 100, 100, TimeUnit.MILLISECONDS);
        }
    }

}
