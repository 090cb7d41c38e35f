package com.inet.xportal.xdb.sql;

/**
 * Options for customising the behaviour of the SQL builder.
 */
public class BuilderOptions
{
  // If true then table names will be rendered inside quotes. The quote character used is configurable
  // via the nameQuoteCharacter option.
  public boolean autoQuoteTableNames = false;

  // If true then field names will rendered inside quotes. The quote character used is configurable via
  // the nameQuoteCharacter option.
  public boolean autoQuoteFieldNames = false;

  // If true then alias names will rendered inside quotes. The quote character used is configurable via
  // the fieldAliasQuoteCharacter and tableAliasQuoteCharacter options.
  public boolean autoQuoteAliasNames = false;

  // Whether to replace any single quote in params with the singleQuoteReplacement string
  public boolean replaceSingleQuotes = true;

  // The quote character used for when quoting table and field names
  public String nameQuoteCharacter = "`";

  // The quote character used for when quoting table alias names
  public String tableAliasQuoteCharacter = "`";

  // The quote character used for when quoting field alias names
  public String fieldAliasQuoteCharacter = "\"";

  // The character used to replace single quotes in query params
  public String singleQuoteReplacement = "\\'";

  // String used to join individual blocks in a query when its toString method is called.
  public String separator = " ";

  // Set this to true to allow periods in field names when quoting.
  public boolean ignorePeriodsForFieldNameQuotes = false;

  // Set this to true to prevent query parameters from being quoted
  public boolean dontQuote = false;
}
