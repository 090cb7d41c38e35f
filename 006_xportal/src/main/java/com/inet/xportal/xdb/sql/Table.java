/*
 * Builds a CREATE TABLE IF NOT EXISTS statement from four blocks in a fixed order: the keyword
 * text, the table name, the column list and an optional WITH clause. The field, array and tuning
 * methods append to those blocks and return this for chaining. The inherited toString renders the
 * blocks in that order, dropping the WITH clause when it is empty.
 */
package com.inet.xportal.xdb.sql;

import java.util.Arrays;

/**
 * CREATE TABLE IF NOT EXISTS `table` (field)
 */
@SuppressWarnings("all")
public final class Table extends QueryAbstract
{
  /**
   * The table name is set after super because the blocks exist only once the super call has built
   * them. The get indexes 1, 2 and 3 used throughout depend on this block order.
   */
  Table( String table, BuilderOptions options )
  {
    // Must call super class constructor first
    super( options, Arrays.<Block> asList(
        new StringBlock( options, "CREATE TABLE IF NOT EXISTS" ),
        new TableBlock( options ),
        new TableField( options ),
        new TableTuning( options ) ) );
    ( (TableBlock)mBlocks.get( 1 ) ).setTable( table, null );
  }

  public Table field( String field )
  {
    ( (TableField)mBlocks.get( 2 ) ).setField( field );
    return this;
  }

  public Table field( String field, DataType type )
  {
    ( (TableField)mBlocks.get( 2 ) ).setField( ( field + " " + type2String( type ) ).trim() );
    return this;
  }

  /**
   * Passes decimal -1, so DECIMAL with size 10 gives DECIMAL(10) and STRING with size 255 gives
   * VARCHAR(255).
   */
  public Table field( String field, DataType type, int size )
  {
    ( (TableField)mBlocks.get( 2 ) ).setField( ( field + " " + type2String( type, size, -1 ) ).trim() );
    return this;
  }

  public Table field( String field, DataType type, int size, int decimal )
  {
    ( (TableField)mBlocks.get( 2 ) ).setField( ( field + " " + type2String( type, size, decimal ) ).trim() );
    return this;
  }

  /**
   * Wraps the mapped type, so tags with STRING becomes tags ARRAY(VARCHAR).
   */
  public Table array( String field, DataType type )
  {
    ( (TableField)mBlocks.get( 2 ) ).setField( ( field + " ARRAY(" + type2String( type ) + ")" ).trim() );
    return this;
  }

  public Table format()
  {
    ( (TableTuning)mBlocks.get( 3 ) ).format();
    return this;
  }

  public Table partitioned( String... string )
  {
    ( (TableTuning)mBlocks.get( 3 ) ).partitioned( string );
    return this;
  }

  public Table clustered( String string, int count )
  {
    ( (TableTuning)mBlocks.get( 3 ) ).clustered( string, count );
    return this;
  }

  private String type2String( DataType type )
  {
    return type2String( type, -1, -1 );
  }

  /**
   * A positive size only matters for DECIMAL, STRING and CHAR. Other types fall to the switch and
   * drop it, so INTEGER with size 5 gives INTEGER.
   */
  private String type2String( DataType type, int size, int decimal )
  {
    if( size > 0 )
    {
      // A scale needs both a positive size and a positive decimal: DECIMAL with 10 and 2 gives
      // DECIMAL(10,2).
      if( decimal > 0 && type.equals( DataType.DECIMAL ) )
      {
        return "DECIMAL(" + size + "," + decimal + ")";
      }
      if( type.equals( DataType.DECIMAL ) )
      {
        return "DECIMAL(" + size + ")";
      }
      if( type.equals( DataType.STRING ) )
      {
        return "VARCHAR(" + size + ")";
      }
      if( type.equals( DataType.CHAR ) )
      {
        return "CHAR(" + size + ")";
      }
    }
    switch( type )
    {
      case BOOLEAN:
        return "BOOLEAN";
      case INTEGER8:
        return "TINYINT";
      case INTEGER16:
      case INTEGER32:
      case INTEGER:
        return "INTEGER";
      case INTEGER64:
        return "BIGINT";
      case LONG:
        return "BIGINT";
      case FLOAT:
        return "REAL";
      case DOUBLE:
        return "DOUBLE";
      // Without a positive size, DECIMAL maps to DOUBLE.
      case DECIMAL:
        return "DOUBLE";
      case STRING:
        return "VARCHAR";
      case CHAR:
        return "CHAR";
      case DATE:
        return "DATE";
      case TIMESTAMP:
        return "TIMESTAMP";
      default:
        return "";
    }
  }

}
