/*
 * Runs a SQL query against a Presto database and returns the rows as a JSON array of objects keyed
 * by column name. query() borrows a pooled connection through open(), which keeps asking
 * BigDataPoolManager for up to five seconds until it gets one that is not closed, flagging dead
 * ones expired and handing them back. The finally block closes the result set and statement and
 * returns the connection to the pool. Any failure becomes a WebOSBOException carrying the query
 * text.
 */
package com.inet.xportal.thesis.bigdata;

import com.inet.xportal.nosql.web.bigdata.BigDataQuery;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.exception.WebOSBOException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle big data query call to Presto database
 */
@XPortalOverride(region = "bigdata-query")
public class PrestoBigDataQuery extends BigDataQuery {

	private final static Logger	logger	= LoggerFactory.getLogger(PrestoBigDataQuery.class);

	/**
	 * Open and utility connection to PrestoDB server
	 * 
	 * @return {@link PoolBigData}
	 * @throws Exception 
	 */
	private PoolBigData open(String database) throws Exception {
		long start = System.currentTimeMillis();
		// The deadline is fixed at the first attempt: started at time t, no attempt begins at or
		// after t + 5000 ms.
		while (start + 5000 > System.currentTimeMillis()) {
			PoolBigData connection = BigDataPoolManager.INSTANCE.open(database);
			try {
				if (connection.isClose()) {
					// A dead connection is flagged expired and given back to the pool before the
					// next attempt.
					connection.setExpired(true);
					close(connection);
				} else {
					return connection;
				}
			} catch (Throwable e) {
				// A null from the manager makes isClose throw; it lands here, is logged, and the
				// loop tries again.
				logger.warn("Connection to {} is expired, try to get new one.", database, e);
			}
		}
		// Reached only after the deadline; query() turns this null into the open-failure
		// exception.
		return null;
	}

	private void close(PoolBigData connection) {
		BigDataPoolManager.INSTANCE.close(connection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.inet.xportal.nosql.web.bigdata.BigDataQuery#query(java.lang.String, java.lang.String)
	 */
	@Override
	public JSONArray query(String database, String query) throws WebOSBOException {
		PoolBigData connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = open(database);
			// Both a null from open() and a connection already released end in the same
			// open-failure exception.
			if (connection == null || connection.getConnection() == null) {
				throw new Exception("Open connection fail.");
			}
			statement = connection.getConnection().createStatement();
			if (statement == null) {
				throw new Exception("Execute [" + query + "] fail.");
			}
			logger.debug("Query {}", query);
			resultSet = statement.executeQuery(query);
			return convert(resultSet);
		} catch (Throwable e) {
			// SQL errors and conversion errors are wrapped the same way, with the query as the
			// message.
			throw new WebOSBOException(query, e);
		} finally {
			// Resources close in reverse order of opening; the connection is handed back last even
			// if open failed, since the manager ignores null.
			closeQuietly(resultSet);
			closeQuietly(statement);
			close(connection);
		}
	}

	private void closeQuietly(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (Throwable e) {
			}
		}
	}

	private void closeQuietly(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Convert ResultSet to a JSON array
	 * 
	 * @param resultSet to be convert
	 * @return {@link JSONArray}
	 * @throws SQLException
	 * @throws JSONException
	 */
	private JSONArray convert(ResultSet resultSet) throws SQLException, JSONException {
		JSONArray array = new JSONArray();
		if (resultSet != null) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				// The count comes from the metadata read once before the loop, so it is the same
				// for every row.
				int columns = metaData.getColumnCount();
				JSONObject object = new JSONObject();
				for (int i = 1; i < columns + 1; i++) {
					String name = metaData.getColumnName(i);
					int type = metaData.getColumnType(i);
					// Known JDBC types use a typed getter; an INTEGER column "age" holding 30
					// becomes "age": 30. SQL NULL in numeric or boolean columns comes out as 0 or
					// false because these getters return primitives.
					switch (type) {
					case java.sql.Types.NVARCHAR:
						object.put(name, resultSet.getNString(i));
						break;
					case java.sql.Types.VARCHAR:
						object.put(name, resultSet.getString(i));
						break;
					case java.sql.Types.TINYINT:
						object.put(name, resultSet.getByte(i));
						break;
					case java.sql.Types.SMALLINT:
						object.put(name, resultSet.getShort(i));
						break;
					case java.sql.Types.INTEGER:
						object.put(name, resultSet.getInt(i));
						break;
					case java.sql.Types.BIGINT:
						object.put(name, resultSet.getLong(i));
						break;
					case java.sql.Types.FLOAT:
						object.put(name, resultSet.getFloat(i));
						break;
					case java.sql.Types.DOUBLE:
						object.put(name, resultSet.getDouble(i));
						break;
					case java.sql.Types.BOOLEAN:
						object.put(name, resultSet.getBoolean(i));
						break;
					case java.sql.Types.ARRAY:
						object.put(name, resultSet.getArray(i));
						break;
					case java.sql.Types.BLOB:
						object.put(name, resultSet.getBlob(i));
						break;
					case java.sql.Types.DATE:
						object.put(name, resultSet.getDate(i));
						break;
					case java.sql.Types.TIMESTAMP:
						object.put(name, resultSet.getTimestamp(i));
						break;
					default:
						// Types without a case, such as DECIMAL, fall back to getObject.
						object.put(name, resultSet.getObject(i));
					}
				}
				array.put(object);
			}
		}
		return array;
	}
}
