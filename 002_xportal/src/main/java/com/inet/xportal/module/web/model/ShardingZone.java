/*
 * Mutable bean mapping a zone name to a shard name under its own id. Each of the three strings has
 * an unchecked getter and setter and starts null.
 */
package com.inet.xportal.module.web.model;

public class ShardingZone {

    private String uuid;
    private String zone;
    private String shardName;

    public String getUuid() {
        return uuid;
    }

    public String getZone() {
        return zone;
    }

    public String getShardName() {
        return shardName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setShardName(String shardName) {
        this.shardName = shardName;
    }

}
