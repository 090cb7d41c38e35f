/*
 * Small string helpers the blocks share for emptiness checks and separator joins.
 */
package com.inet.xportal.xdb.sql;

/**
 * Various utility functions used internally by the query builders.
 */
class Util
{
  private Util()
  {
    // no instances
  }

  static boolean isEmpty( String str )
  {
    return str == null || str.length() == 0;
  }

  /**
   * The separator is added only once the output is non-empty, so a leading empty string gets none:
   * with a comma, "" then a gives a, while a, "", b gives a,,b.
   */
  static String join( String separator, Iterable<String> strings )
  {
    StringBuilder out = new StringBuilder();
    for( String s : strings )
    {
      if( out.length() > 0 )
      {
        out.append( separator );
      }
      out.append( s );
    }
    return out.toString();
  }

  /**
   * Skips null and empty entries, so separators only sit between real pieces.
   */
  static String joinNonEmpty( String separator, Iterable<String> strings )
  {
    StringBuilder out = new StringBuilder();
    for( String s : strings )
    {
      if( !isEmpty( s ) )
      {
        if( out.length() > 0 )
        {
          out.append( separator );
        }
        out.append( s );
      }
    }
    return out.toString();
  }

}
