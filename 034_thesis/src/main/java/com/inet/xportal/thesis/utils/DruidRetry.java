package com.inet.xportal.thesis.utils;

import com.inet.xportal.thesis.AnalysisConstant;
import com.inet.xportal.thesis.biolap.data.FilterValue;
import com.inet.xportal.thesis.biolap.data.TimeBound;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Helpers around Druid: the event stream fed through Kafka and the rows the broker answers with.
 */
public final class DruidRetry {

    /**
     * How many times an event is sent before its failure is thrown.
     */
    public static final int RETRIES = 3;

    private DruidRetry() {
    }

    /**
     * The time given to events that carry none: now, in epoch milliseconds.
     */
    public static long defEventTime() {
        return System.currentTimeMillis();
    }

    /**
     * Sends the event to the topic and waits for the broker, retrying up to RETRIES times. An event
     * without a "timestamp" gets eventTime.
     */
    public static void kafkaEvents(String topic, KafkaProducer<String, String> producer, long eventTime, JSONObject event)
            throws Exception {
        if (!event.has(AnalysisConstant.TIMESTAMP)) {
            event.put(AnalysisConstant.TIMESTAMP, eventTime);
        }
        ProducerRecord<String, String> record = new ProducerRecord<>(topic, event.toString());
        for (int i = 1;; i++) {
            try {
                producer.send(record).get();
                return;
            } catch (Exception e) {
                if (i >= RETRIES) {
                    throw e;
                }
            }
        }
    }

    public static Interval interval(long from, long to) {
        return new Interval(from, to);
    }

    /**
     * The first row, or null when there is none.
     */
    public static JSONObject jsonItem(List<Map<String, Object>> items) {
        return items == null || items.isEmpty() ? null : JSONObject.fromObject(items.get(0));
    }

    public static List<JSONObject> jsonItems(List<Map<String, Object>> items) {
        List<JSONObject> result = new ArrayList<>();
        if (items != null) {
            for (Map<String, Object> item : items) {
                result.add(JSONObject.fromObject(item));
            }
        }
        return result;
    }

    /**
     * One topN entry: the dimension's value and its "count".
     */
    public static FilterValue getDimension(String dimension, JSONObject item) {
        FilterValue value = new FilterValue();
        value.setValue(item.optString(dimension, null));
        value.setCount(item.optInt("count"));
        return value;
    }

    /**
     * The minTime and maxTime of a timeBoundary answer, or null when the datasource has no rows.
     */
    @SuppressWarnings("unchecked")
    public static TimeBound resultTimeBoundary(List<Map<String, Object>> items) {
        if (items == null || items.isEmpty() || !(items.get(0).get("result") instanceof Map)) {
            return null;
        }
        Map<String, Object> result = (Map<String, Object>) items.get(0).get("result");
        TimeBound bound = new TimeBound();
        if (result.get("minTime") != null) {
            bound.setMinTime(DateTime.parse(result.get("minTime").toString()).getMillis());
        }
        if (result.get("maxTime") != null) {
            bound.setMaxTime(DateTime.parse(result.get("maxTime").toString()).getMillis());
        }
        return bound;
    }
}
