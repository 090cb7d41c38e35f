/*
 * Collects the tables of a query in call order and renders them as a comma-separated list. Each
 * name and alias is quoted by Validator when setTable stores it, following the builder options.
 */
package com.inet.xportal.xdb.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Table list portion of a query: "name" or "name alias", comma separated.
 */
abstract class TableBlockBase extends Block
{
  private List<TableNode> mTables;

  TableBlockBase( BuilderOptions options )
  {
    super( options );
  }

  void setTable( String table, String alias )
  {
    // The list is created on the first call, so a block with no tables makes buildStr return an
    // empty string.
    if( mTables == null )
    {
      mTables = new ArrayList<TableNode>();
    }
    // Duplicates are kept, and a null alias stays null so the name prints alone: ("users", null)
    // then ("orders", "o"), unquoted, gives "users, orders o".
    mTables.add( new TableNode( Validator.sanitizeTable( table, mOptions ),
        alias == null ? null : Validator.sanitizeTableAlias( alias, mOptions ) ) );
  }

  @Override
  String buildStr( QueryAbstract qb )
  {
    StringBuilder result = new StringBuilder();
    if( mTables != null )
    {
      for( TableNode table : mTables )
      {
        if( result.length() > 0 )
        {
          result.append( ", " );
        }
        result.append( table.name );
        if( table.alias != null )
        {
          result.append( " " ).append( table.alias );
        }
      }
    }
    return result.toString();
  }

  private class TableNode
  {
    final String name;

    final String alias;

    TableNode( String name, String alias )
    {
      this.name = name;
      this.alias = alias;
    }
  }
}
