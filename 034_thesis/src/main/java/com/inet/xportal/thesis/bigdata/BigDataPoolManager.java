package com.inet.xportal.thesis.bigdata;

import com.inet.xportal.pool.CloudSmartPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         Data warehouse for website
 */
public enum BigDataPoolManager {
	INSTANCE;

	private final static Logger			log							= LoggerFactory.getLogger(BigDataPoolManager.class);

	/**
	 * Open a connection to PrestoDB
	 * 
	 * @return {@link PoolBigData}
	 */
	public PoolBigData open(String database) {
		try {
			// The database name is used as the pool key. Any failure returns null instead of
			// throwing, so callers must check the result.
			return this.bigdata().open(database);
		} catch (Throwable e) {
			log.warn("Presto connection fail.", e);
			return null;
		}
	}

	/**
	 * Close a connection
	 * 
	 * @param data
	 *          the {@link PoolBigData} that must be close
	 * 
	 */
	public void close(PoolBigData data) {
		// A null connection is ignored, so callers can close unconditionally from a finally block.
		if (data != null) this.bigdata().close(data);
	}

	private final BigDataConfigCache	instance					= new BigDataConfigCache();

	/**
	 * Pool of {@link PoolBigData} connections keyed by configuration name.
	 */
	public class BigDataConfigCache extends CloudSmartPool<FactoryBigData, PoolBigData> {

		private BigDataConfigCache() {
			// 6 secs for idle connection
			super(6000);
		}

		/**
		 * Create the connection factory for the given configuration name.
		 * 
		 * @return the {@link FactoryBigData}
		 */
		@Override
		protected FactoryBigData factoryBuilder(String configName, Object... param) {
			// One factory per config name; the factory then uses that same name as the Presto
			// database.
			return new FactoryBigData(configName);
		}

	}

	public BigDataConfigCache bigdata() {
		return instance;
	}

}
