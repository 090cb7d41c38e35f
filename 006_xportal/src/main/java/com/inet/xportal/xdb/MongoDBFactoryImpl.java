/*
 * Wraps one MongoDbConnection taken from ConfigureBuilder.INSTANCE at construction and exposes its
 * database, legacy DB handle, client, configuration, replica list, GridFS bucket and size through
 * the MongoDBFactory contract. Most accessors check the connection for null and throw
 * SqlException("The connection is not opened.") when it is missing, while replication returns null
 * and dbSize returns 0 instead. destroy closes the connection and swallows any failure from doing
 * so.
 */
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
 * Implementation of {@link MongoDBFactory} for MongoDB.
 */
public class MongoDBFactoryImpl implements MongoDBFactory {

    /**
     * Set once at construction and possibly null; every accessor reads it through getConnection,
     * so a subclass overriding that method changes what all of them use.
     */
    private final MongoDbConnection connection;

    /**
     * Create implementation of {@link MongoDBFactory} for MongoDB.
     */
    public MongoDBFactoryImpl() {
        // Takes the builder's default connection, unlike the two-argument constructor, which
        // passes an explicit configuration and replica list.
        this.connection = ConfigureBuilder.INSTANCE.getConnection();
    }
    
    /**
     * Create implementation of {@link MongoDBFactory} for MongoDB.
     */
    public MongoDBFactoryImpl(Document configuration, List<Document> replica) {
        // The replica documents are the extra replica set members handed to the builder along with
        // the configuration.
        this.connection = ConfigureBuilder.INSTANCE.getConnection(configuration, replica);
    }

    /**
     * Get connection of this Factory.
     *
     * @return connection of this Factory.
     */
    protected MongoDbConnection getConnection() {
        return connection;
    }

    /**
     * Method returns additional replica set members.
     *
     * @return configured replicas.
     */
    @Override
    public List<Document> replication() {
        if (getConnection() != null) {
            return getConnection().replication();
        } else {
            return null;
        }
    }

    /**
     * Method do clean resource of this {@link MongoDBFactory} implementation.
     */
    @Override
    public void destroy() {
        if (getConnection() != null) {
            try {
                // Any Throwable from close, Errors included, is caught and dropped, so destroy
                // never propagates a failure.
                getConnection().close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @throws SqlException When connection is not opened.
     */
    @Override
    public MongoCollection<Document> getCollection(String name) throws SqlException {
        // getDatabase already throws when there is no connection, so the else branch runs only if
        // the connection hands back a null database.
        MongoDatabase database = this.getDatabase();
        if (database != null) {
            return database.getCollection(name);
        } else {
            throw new SqlException("The connection is not opened.");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @throws SqlException When connection is not opened.
     */
    @Override
    public Document getConfig() throws SqlException {
        if (getConnection() != null) {
            return getConnection().getConfiguration();
        } else {
            throw new SqlException("The connection is not opened.");
        }
    }

    @Override
    public MongoDatabase getDatabase() throws SqlException {
        if (getConnection() != null) {
            return getConnection().get();
        } else {
            throw new SqlException("The connection is not opened.");
        }
    }
    
    @Override
    public DB getDB() throws SqlException {
        if (getConnection() != null) {
            return getConnection().getDB();
        } else {
            throw new SqlException("The connection is not opened.");
        }
    }
    
    @Override
    public MongoClient getMongo() throws SqlException {
        if (getConnection() != null) {
            return getConnection().getMongoClient();
        } else {
            throw new SqlException("The connection is not opened.");
        }
    }
    
    @Override
    public GridFSBucket getGridFS() {
        // The bucket is looked up by this factory's database name from getName.
        return getConnection().getGridFs(this.getName());
    }

    @Override
    public long dbSize() {
        if (getConnection() != null) {
            return getConnection().dbSize();
        }
        // With no connection the size is reported as 0 instead of throwing.
        return 0;
    }

    @Override
    public void repairDatabase() {
        // Runs the repairDatabase command with value 1 on the database from getDatabase, so it
        // fails with the same SqlException when no connection is open.
        getDatabase().runCommand(new Document("repairDatabase", 1));
    }

    @Override
    public String getName() throws SqlException {
        if (getConnection() != null) {
            return getConnection().getName();
        }
        throw new SqlException("The connection is not opened.");
    }
}
