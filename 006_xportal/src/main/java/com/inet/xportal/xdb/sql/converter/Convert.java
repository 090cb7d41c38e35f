package com.inet.xportal.xdb.sql.converter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The converters registered per target class.
 */
public final class Convert {

  private static final Map<Class<?>, Converter<?>> converters = new ConcurrentHashMap<>();

  private Convert() {
  }

  public static <E> void registerConverter(Class<E> clazz, Converter<E> converter) {
    converters.put(clazz, converter);
  }

  /**
   * The converter registered for the class, or null.
   */
  @SuppressWarnings("unchecked")
  public static <E> Converter<E> getConverterIfExists(Class<E> clazz) {
    return (Converter<E>)converters.get(clazz);
  }
}
