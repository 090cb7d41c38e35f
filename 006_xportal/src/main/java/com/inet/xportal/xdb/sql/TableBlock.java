package com.inet.xportal.xdb.sql;

/**
 * Table portion of a query.
 *
 */
class TableBlock extends TableBlockBase
{

  /**
   * Adds nothing to TableBlockBase; the separate type gives Table's cast at index 1 its own class.
   */
  TableBlock( BuilderOptions options )
  {
    super( options );
  }

}
