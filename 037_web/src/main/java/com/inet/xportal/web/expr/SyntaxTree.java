package com.inet.xportal.web.expr;

import java.util.LinkedList;

/**
 * A parsed expression, built from its tokens in postfix order.
 */
public class SyntaxTree extends org.scijava.parsington.SyntaxTree
{
    public SyntaxTree(LinkedList<Object> tokens)
    {
        super(tokens);
    }
}
