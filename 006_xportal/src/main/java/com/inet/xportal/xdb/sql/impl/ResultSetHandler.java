/*
 * Maps a JDBC result set to a value of type T, letting SQL errors propagate.
 */
package com.inet.xportal.xdb.sql.impl;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler<T> {

  T handle(ResultSet rs) throws SQLException;

}
