/*
 * Contract for a named database whose handle of type T comes from a MongoClient.
 */
package com.inet.xportal.xdb;

import com.mongodb.client.MongoClient;

public interface DbConnection<T> {

    String getName();

    T get(MongoClient client);

}
