package com.inet.xportal.xdb.sql.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the rows of a result set, each row mapped by {@link #readNext()}.
 */
public abstract class ResultSetBase<T> implements Iterator<T> {

  protected final ResultSet rs;

  protected final Quirks quirks;

  private T next;

  private boolean fetched;

  private boolean more;

  public ResultSetBase(ResultSet rs, Quirks quirks) {
    this.rs = rs;
    this.quirks = quirks;
  }

  /**
   * Maps the row the result set currently points at.
   */
  protected abstract T readNext() throws SQLException;

  @Override
  public boolean hasNext() {
    if (!fetched) {
      try {
        more = rs.next();
        next = more ? readNext() : null;
      } catch (SQLException e) {
        throw new IllegalStateException("Database error: " + e.getMessage(), e);
      }
      fetched = true;
    }
    return more;
  }

  @Override
  public T next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    fetched = false;
    return next;
  }
}
