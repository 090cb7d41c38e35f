/*
 * Ascending and descending sort directions.
 */
package com.inet.xportal.xdb.sql;

public enum SortOrder
{
  ASC, DESC
}
