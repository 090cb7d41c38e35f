/*
 * Collects table properties and renders them as a WITH clause of name=value pairs in call order,
 * or as nothing when no property was set.
 */
package com.inet.xportal.xdb.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WITH clause of a table definition.
 **/
class TableTuning extends Block
{
  /**
   * Allowed property names; doSetField drops any other name without error.
   */
  final static List<String> fields = Arrays.asList( "format", "partitioned_by", "bucketed_by" );

  private List<TuningNode> mFields;

  TableTuning( BuilderOptions options )
  {
    super( options );
  }

  void format()
  {
    doSetField( "format", "'ORC'" );
  }

  void partitioned( String... string )
  {
    // Quotes each column and joins them with commas: y and m give ARRAY['y','m'], and no arguments
    // give ARRAY[].
    String p = "ARRAY[";
    String s = "";
    for( String str : string )
    {
      p += s + "'" + str + "'";
      s = ",";
    }
    doSetField( "partitioned_by", p + "]" );
  }

  void clustered( String string, int count )
  {
    // The bucket count is carried inside the value, so id and 8 render as bucketed_by=ARRAY['id'],
    // bucket_count=8.
    doSetField( "bucketed_by", "ARRAY['" + string + "'], bucket_count=" + count );
  }

  @Override
  String buildStr( QueryAbstract qb )
  {
    if( mFields == null || mFields.isEmpty() )
    {
      // Empty output lets QueryAbstract skip this block entirely.
      return "";
    }

    StringBuilder result = new StringBuilder();

    for( TuningNode field : mFields )
    {
      if( result.length() > 0 )
      {
        result.append( ", " );
      }
      result.append( field.name + "=" + field.value );
    }

    return " WITH (" + result.toString() + ")";
  }

  /**
   * Repeated calls add repeated entries; nothing replaces an earlier value of the same name.
   */
  private void doSetField( String field, String value )
  {
    if( fields.contains( field ) )
    {
      if( mFields == null )
      {
        mFields = new ArrayList<TuningNode>();
      }
      mFields.add( new TuningNode( field, value ) );
    }
  }

  private class TuningNode
  {

    final String name;

    final String value;

    public TuningNode( String name, String value )
    {
      this.name = name;
      this.value = value;
    }
  }
}
