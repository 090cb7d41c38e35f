package com.inet.xportal.xdb.sql;

/**
 * The reference operand type.
 */
public enum RHSType
{
  /**
   * Operand uses NIL when no type is given.
   */
  ANY, ALL, NIL
}
