/*
 * Static entry points that give a CREATE SCHEMA statement string or a Table builder with default
 * options.
 */
package com.inet.xportal.xdb.sql;

public final class QueryBuilder
{

  public static String namespace( String namespace )
  {
    return new Schema( namespace, null ).toString();
  }

  public static Table createTable( String namespace, String table )
  {
    // Joins namespace and table with a dot, so sales and orders give sales.orders.
    return new Table( namespace + "." + table, null );
  }
}
