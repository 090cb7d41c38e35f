/*
 * Serializable holder for a MongoDB replica set description: a BSON Document with the set's
 * configuration, a list of Documents for its replication entries, and a string code. It has no
 * logic, and all three fields start null until set.
 */
package com.inet.xportal.nosql.web.data;

import java.io.Serializable;
import java.util.List;

import org.bson.Document;

/**
 * MongoDB configuration, such as replica set.
 *
 */
public class MongoConfDTO implements Serializable {

    private static final long serialVersionUID = -7082793587004440019L;

    /**
     * The configuration of replica set
     */
    private Document config;
    /**
     * Replication listing domain
     */
    private List<Document> replication;
    /**
     * Replica set code
     */
    private String magic;

    public Document getConfig() {
        return config;
    }

    public void setConfig(Document config) {
        this.config = config;
    }

    /**
     * Returns the list object last passed to setReplication, so changes to it show up in this DTO.
     */
    public List<Document> getReplication() {
        return replication;
    }

    public void setReplication(List<Document> replication) {
        this.replication = replication;
    }

    public String getMagic() {
        return magic;
    }

    public void setMagic(String magic) {
        this.magic = magic;
    }

}
