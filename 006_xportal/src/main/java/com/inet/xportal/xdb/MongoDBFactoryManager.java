package com.inet.xportal.xdb;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;

/**
 * MongoDB Factory Management
 *
 * - This is Containter Configuration Management
 *  to manage MongoDbConnection all Configuration Data
 * 
 */
public enum MongoDBFactoryManager {

    /**
     * Singleton hold MongoDBFactoryManagerCache
     * in Thread safe
     * 
     */
    INSTANCE;

    /**
     * The cache constructor registers "mongodb-local" right away, so the default factory exists
     * once INSTANCE is first used.
     */
    private final MongoDBFactoryManagerCache instance = new MongoDBFactoryManagerCache();

    
	public MongoDBFactoryManagerCache getInstance() {
        return instance;
    }
	
	/**
	 * Static Configure key > "mongodb-local"
	 */
	public MongoDbConnection getDefaultFactory() {
		return getInstance().getDatabases().get("mongodb-local");
	}

	/**
     * <b>getFactory</b>
     * get MongoDbConnection registered under the config key,
     * falls back to the default factory when the key is unknown
     * @param config
     * @return MongoDbConnection
     */
	 public MongoDbConnection getFactory(String config) {
		 if(getInstance().getDatabases().containsKey(config)) {
			 return getInstance().getDatabases().get(config);
		 }
		 // Any unknown key gets the default connection. A null config makes
		 // ConcurrentHashMap.containsKey throw NullPointerException.
		 return this.getDefaultFactory();
	}
	
	
	/**
	 * <b>getFactory</b>
     * get MongoDbConnection and create in ConcurrentHashMap under the config key
     * @param config
     * @param setting
     * @param replicas
     * @return MongoDbConnection
	 */
	public MongoDbConnection getFactory(String config, Document setting, List<Document> replicas) {
        // A connection is built only the first time a key is requested. Later calls return the
        // stored one and ignore setting and replicas.
        if(!getInstance().getDatabases().containsKey(config)) {
        	synchronized (getInstance()) {
        		if(!getInstance().getDatabases().containsKey(config)) {
        			getInstance().initFactory(config, setting, replicas);
        		}
        	}
        }
		return getInstance().getDatabases().get(config);
    
	}
	
	/**
	 * Thread Safe
	 * MongoDBFactoryManagerCache in ConcurrentHashMap<String, MongoDbConnection>
	 *
	 */
	public class MongoDBFactoryManagerCache {

       private final ConcurrentHashMap<String, MongoDbConnection> databases = new ConcurrentHashMap<String, MongoDbConnection>();

       public ConcurrentHashMap<String, MongoDbConnection> getDatabases() {
               return databases;
       }
           
       private MongoDBFactoryManagerCache() {
          this.initFactory("mongodb-local", ConfigureBuilder.INSTANCE.documentDefault("mongodb-local"), null);
       }
       
       /**
        * put replaces any connection already stored under this config key.
        */
       public void initFactory(String config, Document setting, List<Document> replicas) {
          this.getDatabases().put(config, 
        		  ConfigureBuilder.INSTANCE.
        		  getConnection(config, setting, replicas));
       }
	}
}
