/*
 * Collects column definitions in call order and renders them as a parenthesised comma list, or *
 * when none were added.
 */
package com.inet.xportal.xdb.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Field list of a table definition.
 **/
class TableField extends Block
{
  private List<FieldNode> mFields;

  TableField( BuilderOptions options )
  {
    super( options );
  }

  /**
   * Adds each field in iteration order through the String overload.
   */
  void setFields( Iterable<String> fields )
  {
    for( String field : fields )
    {
      setField( field );
    }
  }

  void setField( String field )
  {
    // Each definition passes through Validator.sanitizeField with this block's options before it
    // is stored.
    doSetField( Validator.sanitizeField( field, mOptions ) );
  }

  void setField( QueryAbstract field )
  {
    doSetField( Validator.sanitizeField( field ) );
  }

  @Override
  String buildStr( QueryAbstract qb )
  {
    // The list stays null until the first field is added, so both null and empty render as *.
    if( mFields == null || mFields.isEmpty() )
    {
      return "*";
    }

    StringBuilder result = new StringBuilder();

    for( FieldNode field : mFields )
    {
      if( result.length() > 0 )
      {
        result.append( ", " );
      }
      result.append( field.name );
    }

    // Two stored entries, a and b, render as (a, b).
    return "(" + result.toString() + ")";
  }

  private void doSetField( String field )
  {
    if( mFields == null )
    {
      mFields = new ArrayList<FieldNode>();
    }

    mFields.add( new FieldNode( field ) );
  }

  private class FieldNode
  {

    final String name;

    public FieldNode( String name )
    {
      this.name = name;
    }
  }
}
