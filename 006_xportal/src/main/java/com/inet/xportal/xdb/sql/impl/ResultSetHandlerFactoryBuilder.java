/*
 * Creates handler factories for a target class, using a replaceable Quirks instance.
 */
package com.inet.xportal.xdb.sql.impl;

public interface ResultSetHandlerFactoryBuilder {


  Quirks getQuirks();
  void setQuirks(Quirks quirks);

  <E> ResultSetHandlerFactory<E> newFactory(Class<E> clazz);

}
