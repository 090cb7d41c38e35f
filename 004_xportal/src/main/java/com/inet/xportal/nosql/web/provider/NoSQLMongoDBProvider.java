/*
 * MongoDB provider that adds one call, which stores the given string as the MongoDB configuration
 * of the shared ConfigureBuilder.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.web.provider.MongoDBProvider;
import com.inet.xportal.xdb.ConfigureBuilder;

public class NoSQLMongoDBProvider extends MongoDBProvider {
    public void dbConnection(String cfg) {
        ConfigureBuilder.INSTANCE.getInstance().setMongodbConfig(cfg);
    }
}
