/*
 * Creates a handler for T from a result set's column metadata.
 */
package com.inet.xportal.xdb.sql.impl;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface ResultSetHandlerFactory<T> {

  ResultSetHandler<T> newResultSetHandler(ResultSetMetaData rsMetaData)  throws SQLException;

}
