/*
 * Implements those hooks with plain JDBC calls and a per-instance converter map that is checked
 * before the shared lookup in Convert.
 */
package com.inet.xportal.xdb.sql.impl;

import com.inet.xportal.xdb.sql.converter.Convert;
import com.inet.xportal.xdb.sql.converter.Converter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QuirksImpl implements Quirks {

  protected final Map<Class<?>, Converter<?>> converters;

  public QuirksImpl(Map<Class<?>, Converter<?>> converters) {
    // The map is copied, so later changes to the caller's map do not reach this instance.
    this.converters = new HashMap<>(converters);
  }

  public QuirksImpl() {
    this(Collections.emptyMap());
  }

  @Override
  @SuppressWarnings("unchecked")
  public <E> Converter<E> converterOf(Class<E> clazz) {
    // A converter registered for exactly this class wins; a missing or null entry falls through to
    // Convert's lookup.
    Converter<E> result = (Converter<E>)converters.get(clazz);
    if (result != null) {
      return result;
    } else {
      return Convert.getConverterIfExists(clazz);
    }
  }

  @Override
  public String getColumnName(ResultSetMetaData rsMetaData, int col) throws SQLException {
    // Uses the label, so an SQL alias such as AS total yields "total" and not the underlying
    // column name.
    return rsMetaData.getColumnLabel(col);
  }

  @Override
  public Object getRSVal(ResultSet rs, int col) throws SQLException {
    return rs.getObject(col);
  }
}
