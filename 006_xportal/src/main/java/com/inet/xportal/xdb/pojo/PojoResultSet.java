/*
 * Maps the rows of a JDBC ResultSet to objects of type T by handing each row to a ResultSetHandler
 * as ResultSetBase's readNext.
 */
package com.inet.xportal.xdb.pojo;

import com.inet.xportal.xdb.sql.impl.Quirks;
import com.inet.xportal.xdb.sql.impl.ResultSetBase;
import com.inet.xportal.xdb.sql.impl.ResultSetHandler;
import com.inet.xportal.xdb.sql.impl.ResultSetHandlerFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PojoResultSet<T> extends ResultSetBase<T>
{
  private ResultSetHandler<T> handler;

  public PojoResultSet(ResultSet resultSet, Quirks quirks, ResultSetHandlerFactory<T> handlerFactory)
      throws SQLException
  {
    super(resultSet, quirks);
    // The handler is built once from the result set's metadata, so column mapping is settled
    // before any row is read.
    handler = handlerFactory.newResultSetHandler(resultSet.getMetaData());
  }

  public PojoResultSet(ResultSet resultSet, Quirks quirks, ResultSetHandler<T> rowHandler) throws SQLException
  {
    super(resultSet, quirks);
    handler = rowHandler;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected T readNext() throws SQLException
  {
    // The handler reads whichever row rs currently points at.
    return handler.handle(rs);
  }

}
