/*
 * Base for a service that finds business classes at startup and hands them, with per-host topic
 * names, to a subclass that builds the consumer. startService collects the @Named classes that
 * extend the given class, keyed by their Named value. It then calls bizCreate only when both the
 * class map and the topic list are non-empty. Direct value lookup is not supported.
 */
package com.inet.xportal.thesis.kafka;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.msc.MSContextService;
import com.inet.xportal.web.util.ClazzUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.jboss.msc.service.StartContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BizContextAbstraction<T, M extends KafkaConsumerAbstraction<T>> extends MSContextService<M> {

    protected static final Logger logger = LoggerFactory.getLogger(BizContextAbstraction.class);

    /**
     * This is the batch size passed on to bizCreate, and subclasses may override it.
     */
    protected int numberRead() {
        return 10;
    }

    protected abstract void bizCreate(List<String> names, String serviceName, int numberRead, Map<String, Class<T>> service);

    @SuppressWarnings("unchecked")
    protected final void startService(StartContext context, Class<?> clazz) {
        List<Class<?>> listClazz = classFinder("javax.inject.Named");
        if (!CollectionUtils.isEmpty(listClazz)) {
            logger.info("Kafka local queue context is loading...");
            Map<String, Class<T>> serviceMap = new HashMap<>();
            listClazz.stream()
                    .filter(c -> ClazzUtils.isExtendedFrom(c, clazz))
                    .forEach(c -> {
                        Named instance = c.getAnnotation(Named.class);
                        // If two classes share a Named value, the later one in the stream replaces
                        // the earlier one in the map.
                        serviceMap.put(instance.value(), (Class<T>) c);
                    });
            logger.debug("Found class : {}", serviceMap.size());
            if (serviceMap.size() > 0) {
                List<String> names = topicCreation();
                if (names.size() > 0) {
                    bizCreate(names, serviceID, numberRead(), serviceMap);
                }
            }
        }
    }

    @Override
    public final M getValue() throws IllegalStateException, IllegalArgumentException {
        // Callers must not ask this service for a consumer instance, because every call throws.
        throw new IllegalArgumentException("Function is not implemented.");
    }

    private List<String> topicCreation() {

        List<String> list = new ArrayList<>();
        // Appends the host address with no separator, so name "kafka-iot-message" on host "hostA"
        // gives topic "kafka-iot-message" + "hostA".
        Arrays.stream(names).forEach(name -> list.add(name + WebContext.INSTANCE.hostAddress()));
        return list;
    }

}
