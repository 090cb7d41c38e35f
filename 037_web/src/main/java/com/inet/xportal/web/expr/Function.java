package com.inet.xportal.web.expr;

/**
 * Function used in expressions, e.g. <tt>sin(2)</tt>.
 *
 */
public class Function extends Operator
{
    /**
     * Instantiates a new function.
     *
     * @param precedence
     *            the precedence
     */
    public Function(double precedence)
    {
        // Every function is a left-associative binary operator with token "<Fn>"; only precedence
        // varies.
        super("<Fn>", 2, Operator.Associativity.LEFT, precedence);
    }
}
