/*
 * Holds one JDBC connection to Presto as a pool entry that the inherited watchdog can test for
 * closure and release.
 */
package com.inet.xportal.thesis.bigdata;

import com.inet.xportal.pool.ActivedConnection;
import com.inet.xportal.pool.PoolDogwatch;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 
 *         JDBC Pool connection to Presto database in BigData server
 */
public class PoolBigData extends PoolDogwatch {

	private Connection	connection;

	public PoolBigData(Connection connection, ActivedConnection activedConnection, String configName) throws SQLException {
		super(activedConnection, configName);
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.inet.xportal.pool.PoolDogwatch#isClose()
	 */
	@Override
	public boolean isClose() {
		try {
			// Counts as closed when missing, flagged expired, closed by the driver, or failing a
			// one-second validity check; an exception from any of these also counts as closed.
			return connection == null || isExpired() || connection.isClosed() || !connection.isValid(1);
		} catch (Throwable e) {
			return true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.inet.xportal.pool.PoolDogwatch#release()
	 */
	@Override
	protected void release() {
		if (this.connection != null) {
			try {
				this.connection.close();
			} catch (Throwable ignore) {
			}
			// Errors from close are ignored, and nulling the field makes a second release do
			// nothing and makes isClose report true.
			this.connection = null;
		}
	}
}
