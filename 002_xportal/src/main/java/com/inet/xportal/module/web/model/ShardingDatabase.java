/*
 * Mutable bean linking a sharding id to a database name, a collection, a hash key, an enabled flag
 * and a BSON Document of settings. Getters come first and setters after, and no value is checked.
 */
package com.inet.xportal.module.web.model;

import org.bson.Document;

public class ShardingDatabase {

    private String uuid;
    private int shardingId;
    private Document config;
    private String database;
    /**
     * Starts false, so a new instance stays disabled until setEnabled(true) is called.
     */
    private boolean enabled = false;
    private String collection;
    private String hashKey;

    public String getUuid() {
        return uuid;
    }

    public int getShardingId() {
        return shardingId;
    }

    /**
     * Returns the stored Document object itself, so changes made through it alter this instance's
     * config.
     */
    public Document getConfig() {
        return config;
    }

    public String getDatabase() {
        return database;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getCollection() {
        return collection;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setShardingId(int shardingId) {
        this.shardingId = shardingId;
    }

    public void setConfig(Document config) {
        this.config = config;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

}
