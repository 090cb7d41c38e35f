/*
 * Wraps any value as a query operand whose rendered text is just the wrapped value's toString. An
 * ANY, ALL or NIL marker is kept beside it.
 */
package com.inet.xportal.xdb.sql;

/**
 * A SQL operand wrapping an object; its string form is that of the wrapped object.
 */
public final class Operand extends QueryAbstract
{
  /**
   * Every constructor stores this, but toString never reads it; the one-argument constructors set
   * NIL.
   */
  final RHSType opt;

  final Object obj;

  /**
   * Wraps the empty string, so toString returns empty text.
   */
  public Operand()
  {
    this( RHSType.NIL, "" );
  }

  public Operand( String obj )
  {
    this( RHSType.NIL, obj );
  }

  public Operand( Object obj )
  {
    this( RHSType.NIL, obj );
  }

  public Operand( QueryAbstract obj )
  {
    this( RHSType.NIL, obj );
  }

  public Operand( RHSType opt, String obj )
  {
    this.opt = opt;
    this.obj = obj;
  }

  public Operand( RHSType opt, Object obj )
  {
    this.opt = opt;
    this.obj = obj;
  }

  public Operand( RHSType opt, QueryAbstract obj )
  {
    this.opt = opt;
    this.obj = obj;
  }

  @Override
  public String toString()
  {
    // A null wrapped object makes this throw NullPointerException.
    return obj.toString();
  }

}
