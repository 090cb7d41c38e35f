package com.inet.xportal.xdb.sql;

/**
 * Quotes table, alias and field names as the builder options ask.
 */
final class Validator
{
  private Validator()
  {
    // no instances
  }

  static String sanitizeTable( String table, BuilderOptions options )
  {
    return options.autoQuoteTableNames ? options.nameQuoteCharacter + table + options.nameQuoteCharacter : table;
  }

  static String sanitizeTableAlias( String alias, BuilderOptions options )
  {
    return options.autoQuoteAliasNames ? options.tableAliasQuoteCharacter + alias + options.tableAliasQuoteCharacter
        : alias;
  }

  /**
   * With autoQuoteFieldNames each dotted part is quoted ("*" is left as it is), or the whole name
   * when ignorePeriodsForFieldNameQuotes is set.
   */
  static String sanitizeField( String field, BuilderOptions options )
  {
    if( !options.autoQuoteFieldNames )
    {
      return field;
    }
    String quote = options.nameQuoteCharacter;
    if( options.ignorePeriodsForFieldNameQuotes )
    {
      return quote + field + quote;
    }
    StringBuilder result = new StringBuilder();
    for( String part : field.split( "\\.", -1 ) )
    {
      if( result.length() > 0 )
      {
        result.append( "." );
      }
      result.append( "*".equals( part ) ? part : quote + part + quote );
    }
    return result.toString();
  }

  /**
   * A sub-query used as a field is put in parentheses.
   */
  static String sanitizeField( QueryAbstract field )
  {
    return "(" + field.toString() + ")";
  }
}
