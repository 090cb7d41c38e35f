/*
 * Renders the schema-name part of a schema statement. It keeps each name added, in call order, and
 * joins them with commas.
 */
package com.inet.xportal.xdb.sql;

import java.util.ArrayList;
import java.util.List;

class SchemaBlock extends Block
{
  List<SchemaNode> mSchemas;

  SchemaBlock( BuilderOptions options )
  {
    super( options );
  }

  void setSchema( String schema )
  {
    // String names pass through Validator.sanitizeTable with this block's options before they are
    // stored.
    doSetSchema( Validator.sanitizeTable( schema, mOptions ) );
  }

  void setSchema( QueryAbstract schema )
  {
    doSetSchema( schema );
  }

  @Override
  String buildStr( QueryAbstract qb )
  {
    // Needs at least one schema set. Plain strings go out as they are, and any other object is
    // wrapped in parentheses, so a name a plus a subquery give: a, (subquery text).
    assert ( mSchemas != null && !mSchemas.isEmpty() );
    StringBuilder res = new StringBuilder();
    for( SchemaNode schema : mSchemas )
    {
      if( res.length() > 0 )
      {
        res.append( ", " );
      }

      if( schema.schema instanceof String )
      {
        res.append( (String)schema.schema );
      }
      else
      {
        res.append( "(" );
        res.append( schema.schema.toString() );
        res.append( ")" );
      }
    }
    return res.toString();
  }

  private void doSetSchema( Object schema )
  {
    // The list is created on the first add, so a block that was never set keeps it null.
    if( mSchemas == null )
    {
      mSchemas = new ArrayList<SchemaNode>();
    }

    mSchemas.add( new SchemaNode( schema ) );
  }

  private class SchemaNode
  {

    final Object schema;

    public SchemaNode( Object schema )
    {
      this.schema = schema;
    }
  }
}
