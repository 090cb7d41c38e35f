/*
 * Chooses the Kafka partition for each record. A positive zone.partition setting sends every
 * record to that partition; otherwise the value's hash is spread over the topic's partitions. The
 * setting is static, so every instance shares it.
 */
package com.inet.xportal.thesis.api;

import java.util.Map;

import org.apache.kafka.clients.producer.Partitioner;
import org.apache.kafka.common.Cluster;

public class LogPartitioner implements Partitioner {

    private static int zoneToPartition = 0;

    @Override
    public void configure(Map<String, ?> configs) {
        for (Map.Entry<String, ?> entry : configs.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("zone.partition")) {
                try {
                    zoneToPartition = Integer.parseInt((String) entry.getValue());
                } catch (Throwable ev) {
                    // A value that is not a number falls back to 0, which turns off the fixed
                    // partition.
                    zoneToPartition = 0;
                }
            }
        }
    }

    @Override
    public void close() {

    }

    @Override
    public int partition(String topic, Object key, byte[] keyBytes, Object value, byte[] valueBytes, Cluster cluster) {
        // a configured zone partition overrides hashing
        if (zoneToPartition > 0) {
            return zoneToPartition;
        }
        int numPartitions = cluster.partitionsForTopic(topic).size();
        // Hashes the value, not the key; for example, a hash of -7 over 3 partitions gives -7 % 3
        // = -1, and abs makes it 1.
        return Math.abs(value.hashCode() % numPartitions);
    }
}
