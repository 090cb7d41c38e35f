package com.inet.xportal.web.expr;

import org.scijava.parsington.ExpressionParser;

/**
 * Parser of expressions with the standard operators.
 */
public class ExprParser extends ExpressionParser
{
    public ExprParser()
    {
        super();
    }
}
