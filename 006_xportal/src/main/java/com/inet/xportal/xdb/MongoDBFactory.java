package com.inet.xportal.xdb;

import com.inet.base.db.SqlException;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;

import java.util.List;

import org.bson.Document;

/**
 * Implementation of this interface responsible For interation with specific DB.
 * <p>
 * Implementation of this interface MUST have the following constructors.
 * <ul>
 * <li>public MongoDBFactoryImpl()</li>
 * <li>public MongoDBFactoryImpl(org.bson.Document configuration,
 * java.util.List&lt;org.bson.Document&gt; replication)</li>
 * </ul>
 */

public interface MongoDBFactory {

    /**
     * Get instance of MongoDB.
     *
     * @return instance of MongoDb.
     * @throws SqlException
     */
    MongoDatabase getDatabase() throws SqlException;
    
    /**
     * Legacy driver handle; like getDatabase, the implementation throws SqlException when no
     * connection is held.
     */
    DB getDB() throws SqlException;
    
    MongoClient getMongo() throws SqlException;

    /**
     * May return null when the factory holds no connection, so callers must check before
     * iterating.
     */
    List<Document> replication();

    /**
     * Unlike the other accessors, declares no checked exception.
     */
    GridFSBucket getGridFS();
    
    /**
     * Releases the underlying connection; the implementation ignores any error raised while
     * closing.
     */
    void destroy();

    /**
     * Get the Collection from name.
     *
     * @param name collection name
     * @return instance of the Collection if exists.
     * @throws SqlException
     */
    MongoCollection<Document> getCollection(String name) throws SqlException;

    /**
     * Get name of database.
     *
     * @return name of database.
     * @throws SqlException
     */
    String getName() throws SqlException;

    /**
     * Method returns main configuration of DB objects.
     *
     * @return main configuration of DB objects.
     * @throws SqlException
     */
    Document getConfig() throws SqlException;

    /**
     * Get size of DB.
     *
     * @return size of DB.
     */
    public long dbSize();

    /**
     * Repair DB if implemented.
     */
    public void repairDatabase();

}
