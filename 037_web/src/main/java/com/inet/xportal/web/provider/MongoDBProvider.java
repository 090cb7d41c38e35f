package com.inet.xportal.web.provider;

import com.inet.xportal.xdb.ConfigureBuilder;

/**
 * The MongoDB settings provider named by [mongodb] provider in icloud.properties.
 */
public class MongoDBProvider {

    /**
     * Loads the MongoDB settings of the named file (e.g. mongodb.properties) as the defaults of
     * every connection.
     */
    public void dbConnection(String cfg) {
        ConfigureBuilder.INSTANCE.getInstance().setMongodbConfig(cfg);
    }
}
