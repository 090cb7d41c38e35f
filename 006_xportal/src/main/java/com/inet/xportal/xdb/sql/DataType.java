/*
 * Column data types that Table maps onto SQL type names when it renders field definitions.
 */
package com.inet.xportal.xdb.sql;

public enum DataType
{
  BOOLEAN, INTEGER, INTEGER8, INTEGER16, INTEGER32, INTEGER64, LONG,
  DOUBLE, FLOAT, DECIMAL, DATE, TIMESTAMP, STRING, CHAR;
}
