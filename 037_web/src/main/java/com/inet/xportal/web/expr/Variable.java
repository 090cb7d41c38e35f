package com.inet.xportal.web.expr;

/**
 * A named variable of an {@link Evaluator}'s context.
 */
public class Variable extends org.scijava.parsington.Variable
{
    public Variable(String token)
    {
        super(token);
    }
}
