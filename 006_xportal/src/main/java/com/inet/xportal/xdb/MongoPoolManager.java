package com.inet.xportal.xdb;

import com.inet.xportal.pool.CloudSmartPool;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * MongoDB Pooling Management
 *
 * - This is Containter Objects Mongo Connection Pool Management
 *  keyed by the cache key built from the setting and replicas
 *  to manage MongoDbConnection all Cluster Data
 * 
 */
public enum MongoPoolManager {

	/**
     * Singleton hold MongoPoolCache
     * 
     */
	INSTANCE;
	
	private final MongoPoolCache instance = new MongoPoolCache();
	
	/**
     * <b>mongodb</b>
     * @return MongoPoolCache Instance
     */
	public MongoPoolCache mongodb() {
		return instance;
	}
	
	/**
	 * -------------------------------------------------------
	 * <b>open</b>
	 * -------------------------------------------------------
	 * open a pooled connection; the pool calls factoryBuilder
	 * with (key, setting[, replicas])
	 * 
	 * -------------------------------------------------------
	 * <input> Setting , AlternateHost
	 * <output> return Mongo Client Instance
	 */
	public DbConnectionImpl open(Document setting, List<Document> replicas) throws Exception {
		// With replicas the pool receives three values, otherwise two. factoryBuilder reads
		// values[0] as the setting and values[1] as replicas. The key is computed from setting and
		// replicas in both branches.
		if(replicas != null && replicas.size() > 0) 
			 return this.mongodb().open(
					 ConfigureBuilder.INSTANCE.keyCache(setting, replicas), setting, replicas);
		return this.mongodb().open(
				 ConfigureBuilder.INSTANCE.keyCache(setting, replicas), setting);
	}
	
	/**
	 * -------------------------------------------------------
	 * <b>close</b>
	 * -------------------------------------------------------
	 * Release (close) the pooled connection
     * @param connection
     */
	public void close(DbConnectionImpl connection) {
		this.mongodb().close(connection);
	}
	
	public void closeAll() {
		this.mongodb().closeAll();
	}
	
	/**
	 * Thread Safe
     * MongoPoolCache extends CloudSmartPool
     *
     */
	public class MongoPoolCache extends CloudSmartPool<MongoDbConnection, DbConnectionImpl> {
		
         private MongoPoolCache() {
            super(15000L);
         }

		@Override
		protected MongoDbConnection factoryBuilder(String key, Object... values) {
			List<Document> replicas = null;
			if(values.length > 1 && values[1] != null) {
				if(values[1] instanceof List) {
					replicas = (List<Document>)values[1];
				} else if(values[1] instanceof Document) {
					replicas = new ArrayList<Document>();
					replicas.add((Document)values[1]);
				} else if(values[1] instanceof Object[]) {
					replicas = new ArrayList<Document>();
					Object[] objects = (Object[])values[1];
					for(Object object : objects) {
						if(object instanceof Document)
							replicas.add((Document)object);
					}
				}
			}
			// The pool key doubles as the factory config key, so each distinct key creates its
			// factory once and then reuses it.
			return MongoDBFactoryManager.INSTANCE.getFactory(key, (Document)values[0], replicas);
		}       
     }
}
