package com.inet.xportal.web.expr;

/**
 * An operator of the expression language: the parsington operator under this package's name.
 */
public class Operator extends org.scijava.parsington.Operator
{
    public Operator(String symbol, int arity, Associativity associativity, double precedence)
    {
        super(symbol, arity, associativity, precedence);
    }
}
