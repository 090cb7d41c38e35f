/*
 * Opens one LevelDB store named "leveldb.dat" under the system path when the enum first loads,
 * creating it if absent, and offers byte-array reads, writes and deletes keyed by strings.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.util.SystemUtil;

import java.io.File;

import org.apache.commons.io.IOUtils;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

public enum LevelDBManager {

	INSTANCE();

	public class LevelDBManagerCache {

		private DB level;

		private LevelDBManagerCache() {
			final Options options = new Options();
			options.createIfMissing(true);
			try {
				level = Iq80DBFactory.factory.open(new File(SystemUtil.getSystemPath(), "leveldb.dat"), options);
			} catch (final Throwable e) {
				// Open failures become unchecked, so they surface as a failed initialization of
				// the enum rather than as a null store.
				throw new RuntimeException(e);
			}
		}

	}

	private final LevelDBManagerCache instance = new LevelDBManagerCache();

	public LevelDBManagerCache db() {
		return instance;
	}

	public void close() {
		IOUtils.closeQuietly(db().level);
	}

	public void write(final String key, final byte[] value) throws Exception {
		// Keys are encoded with the platform default charset, so writers and readers must share
		// it.
		if (db().level != null)
			db().level.put(key.getBytes(), value);
	}

	public byte[] read(final String key) throws Exception {
		// Returns null for a key that is not stored.
		if (db().level != null)
			return db().level.get(key.getBytes());
		return null;
	}

	public void delete(final String key) throws Exception {
		if (db().level != null)
			db().level.delete(key.getBytes());
	}
}
