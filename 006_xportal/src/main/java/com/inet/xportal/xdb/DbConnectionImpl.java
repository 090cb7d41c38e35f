/*
 * Pooled connection that wraps one MongoClient and the database named by source, while the pool
 * tracks it under the config name given as key. It reads the server version through buildInfo to
 * decide whether sessions can be started, and hands out the database, collections, GridFS buckets
 * and raw commands. Release closes the client and drops the reference, after which isClose reports
 * true.
 */
package com.inet.xportal.xdb;

import com.inet.base.db.SqlException;
import com.inet.xportal.pool.ActivedConnection;
import com.inet.xportal.pool.PoolDogwatch;
import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;

import java.util.Iterator;

import org.bson.BsonString;
import org.bson.Document;

public class DbConnectionImpl extends PoolDogwatch{

	private MongoClient connection;

	private final MongoDatabase db;

	private final String name;

	DbConnectionImpl(MongoClient connection, ActivedConnection container, String source, String key){
		super(container, key);
		this.connection = connection;
		this.name = source;
		// Must follow the assignment of name, since getName supplies the database to open.
		db = connection.getDatabase(getName());
	}

	public final MongoClient getMongoClient(){
		return connection;
	}

	public String getName(){
		return name;
	}

	public float version(){
		try{
			return Float.parseFloat(db.runCommand(new Document("buildInfo", new BsonString("")))
				.getString("version"));
		}catch(Throwable e){
			return 0F;
		}
	}

	public final boolean sessionEnabled(){
		if(version() >= 4F){
			return true;
		}
		return false;
	}


	public MongoDatabase get(){
		return db;
	}

	public GridFSBucket getGridFs() throws SqlException{
		try{
			// The bucket is named after the database.
			return GridFSBuckets.create(get(), getName());
		}catch(Throwable e){
			throw new SqlException("Could not create the GridFS object of the given bucket {" + getName() + "}", e);
		}
	}

	public Document command(Document document){
		return get().runCommand(document);
	}

	public MongoCollection<Document> getCollection(String table){
		return get().getCollection(table);
	}

	/**
	 * Returns null for servers below version 4, so callers must handle a missing session.
	 */
	public ClientSession startSession(){
		if(sessionEnabled()){
			return getMongoClient().startSession();
		}
		return null;
	}

	public boolean existsCollection(String table){
		for(Iterator<String> iterator = get().listCollectionNames().iterator(); iterator.hasNext(); ){
			String name = iterator.next();
			// Matches names without regard to case.
			if(name.equalsIgnoreCase(table)){
				return true;
			}
		}
		return false;
	}

	public long dbSize(){
		long size = 0;

		// the command result is not evaluated; the size is always reported as 0
		try{
			command(new Document("dataSize", ""));
		}catch(Throwable e){
		}

		return size;
	}

	@Override
	public final boolean isClose(){
		try{
			// Expiry counts as closed, so open retires an expired connection instead of handing it
			// out.
			if(null == connection || isExpired() || null == get()){
				return true;
			}
		}catch(Throwable e){
			return true;
		}
		return false;
	}

	@Override
	protected void release(){
		if(null != connection){
			try{
				connection.close();
			}catch(Throwable e){
			}
			connection = null;
		}
	}
}
