/*
 * Wraps a Hadoop FileSystem as a pooled connection, which the pool sees as closed when it is
 * missing, expired, or its status query fails or returns null; release closes it quietly and drops
 * the reference.
 */
package com.inet.xportal.thesis.hdfs;

import com.inet.xportal.pool.ActivedConnection;
import com.inet.xportal.pool.PoolDogwatch;

import org.apache.hadoop.fs.FileSystem;

public class PoolFileSystem extends PoolDogwatch {
	private FileSystem fs;

	public PoolFileSystem(FileSystem fs, final ActivedConnection active, final String uniqueName) {
		super(active, uniqueName);
		this.fs = fs;
	}

	public FileSystem getFs() {
		return fs;
	}

	@Override
	public boolean isClose() {
		try {
			return fs == null || isExpired() || fs.getStatus() == null;
		} catch (Throwable e) {
			return true;
		}
	}

	@Override
	protected void release() {
		if (fs != null) {
			try {
				fs.close();
			} catch (Throwable e) {
			}
			fs = null;
		}
	}
}
