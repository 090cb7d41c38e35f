/*
 * Join kinds and the SQL keyword text for each.
 */
package com.inet.xportal.xdb.sql;

public enum JoinType
{
  INNER, LEFT, LEFT_OUTER, RIGHT, RIGHT_OUTER;

  /**
   * INNER falls to the default case; a null type throws NullPointerException at the switch.
   */
  static String toSql( JoinType type )
  {
    switch( type )
    {
      case LEFT:
        return "LEFT";
      case RIGHT:
        return "RIGHT";
      case LEFT_OUTER:
        return "LEFT OUTER";
      case RIGHT_OUTER:
        return "RIGHT OUTER";
      default:
        return "INNER";
    }
  }
}
