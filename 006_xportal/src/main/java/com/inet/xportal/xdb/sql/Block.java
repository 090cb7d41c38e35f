package com.inet.xportal.xdb.sql;

/**
 * A building block of a query
 */
abstract class Block
{
  final BuilderOptions mOptions;

  Block( BuilderOptions options )
  {
    // Null options fall back to defaults, so mOptions is never null.
    mOptions = options != null ? options : new BuilderOptions();
  }

  abstract String buildStr( QueryAbstract qb );
}
