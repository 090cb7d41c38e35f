package com.inet.xportal.thesis.hdfs;

import com.inet.xportal.pool.CloudSmartPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HDFS pool contains file system
 */
public enum HdfsPoolManager {

	/**
	 * The single shared manager for the HDFS pool.
	 */
	INSTANCE;

	private static final Logger log = LoggerFactory.getLogger(HdfsPoolManager.class);

	/*HDFS pool*/
	public HdfsConfigCache hdfs() {
		return instance;
	}

	public class HdfsConfigCache extends CloudSmartPool<FactoryFileFS, PoolFileSystem> {
		private HdfsConfigCache() {
			super(3000L);
		}
		@Override
		protected FactoryFileFS factoryBuilder(String name, Object... value) {
			// The pool name passed to open becomes the factory's configName.
			return new FactoryFileFS(name);
		}
	}

	/*Instance*/
	private final HdfsConfigCache instance = new HdfsConfigCache();

	/**
	 * Open HDFS in pool.
	 */
	public PoolFileSystem open() {
		// Every open uses the fixed pool name cloud-hdfs. Failures are logged and return null
		// instead of throwing.
		try {
			// open pool bo
			return hdfs().open("cloud-hdfs");
		} catch (Throwable e) {
			log.warn("HDFS connection fail.", e);
			return null;
		}
	}

	/**
	 * Close
	 * @param fs
	 */
	public void close(PoolFileSystem fs) {
		// close
		if(fs != null) {
			// Null is ignored, so callers can close in finally even when open failed.
			hdfs().close(fs);
		}
	}

	/**
	 * fix path on Windows
	 * @param path
	 */
	public String pathSeparator(String path) {
		return FactoryFileFS.pathSeparator(path);
	}
}
