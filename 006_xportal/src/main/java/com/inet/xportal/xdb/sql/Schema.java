package com.inet.xportal.xdb.sql;

import java.util.Arrays;

/**
 * CREATE SCHEMA IF NOT EXISTS schema
 */
@SuppressWarnings("all")
class Schema extends QueryAbstract
{
  /**
   * Index 1 must stay the SchemaBlock, because of the cast below. The Arrays.asList list is
   * fixed-size, so no blocks can be added later.
   */
  Schema( String schema, BuilderOptions options )
  {
    // Must call super class constructor first
    super( options, Arrays.<Block> asList(
        new StringBlock( options, "CREATE SCHEMA IF NOT EXISTS" ),
        new SchemaBlock( options ) )
    );

    ( (SchemaBlock)mBlocks.get( 1 ) ).setSchema( schema );
  }

}
