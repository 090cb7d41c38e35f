/*
 * An iterable over mapped results whose close declares no checked exception.
 */
package com.inet.xportal.xdb.sql.impl;

import java.io.Closeable;

public interface ResultSetIterable<T> extends Iterable<T>, Closeable, AutoCloseable {

  void close();

}
