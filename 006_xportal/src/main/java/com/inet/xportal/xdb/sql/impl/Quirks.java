/*
 * Defines the hooks a result-set reader uses to name columns, read raw cell values and pick a
 * converter for a target class.
 */
package com.inet.xportal.xdb.sql.impl;

import com.inet.xportal.xdb.sql.converter.Converter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface Quirks {

  String getColumnName(ResultSetMetaData rsMetaData, int col) throws SQLException;

  Object getRSVal(ResultSet rs, int col) throws SQLException;

  <E> Converter<E> converterOf(Class<E> clazz);
}
