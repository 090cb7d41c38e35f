package com.inet.xportal.xdb.sql.converter;

/**
 * Converts a value read from a result set to the type T.
 */
public interface Converter<T> {

  T convert(Object val) throws Exception;

}
