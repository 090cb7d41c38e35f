/*
 * Mutable bean tying a range id and a sharding id to a hash key string, plus its own id. Both ids
 * are ints that default to 0, so an unset value cannot be told apart from a real id of 0.
 */
package com.inet.xportal.module.web.model;

public class ShardingKeyRange {

    private String uuid;
    private int rangeId;
    private int shardingId;
    private String hashKey;

    public String getUuid() {
        return uuid;
    }

    public int getRangeId() {
        return rangeId;
    }

    public int getShardingId() {
        return shardingId;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setRangeId(int rangeId) {
        this.rangeId = rangeId;
    }

    public void setShardingId(int shardingId) {
        this.shardingId = shardingId;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

}
