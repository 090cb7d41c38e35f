package com.inet.xportal.web.expr;

/**
 * <b>Group operator</b>
 * This is a special operator, different than lexer <em>groups</em> that can be used also as <em>function parameter grouping</em>
 * Use <code>,</code> as <em>group separator</em> and derivates, e.g. space, <tt>;</tt> etc.
 * Normal groups use parentheses <tt>(,)</tt> or brackets <tt>[,]</tt>.
 */
public class Group extends Operator
{

    /**
     * Instantiates a new group.
     *
     * @param token
     *            the token
     * @param terminator
     *            the terminator
     * @param precedence
     *            the precedence
     */
    public Group(String token, String terminator, double precedence)
    {
        // Arity 0 goes to Operator, but getArity reads the local counter, which also starts at 0
        // and only grows through incArity.
        super(token, 0, Operator.Associativity.NONE, precedence);
        this.terminator = terminator;
    }

    /**
     * Gets the terminator.
     *
     * @return the terminator
     */
    public String getTerminator()
    {
        return terminator;
    }

    /**
     * Inc arity.
     */
    public void incArity()
    {
        arity++;
    }

    /**
     * Matches.
     *
     * @param other
     *            the other
     * @return true, if successful
     */
    public boolean matches(Group other)
    {
        // Arity is not compared, so groups of the same kind match whatever their parameter counts.
        return getToken().equals(other.getToken()) && getTerminator().equals(other.getTerminator())
                && getPrecedence() == other.getPrecedence();
    }

    @Override
    public int getArity()
    {
        return arity;
    }

    @Override
    public boolean isInfix()
    {
        return true;
    }

    @Override
    public boolean isPrefix()
    {
        return true;
    }

    @Override
    public Group instance()
    {
        // The copy starts with arity 0; the counted arity is not carried over.
        return new Group(getToken(), getTerminator(), getPrecedence());
    }

    @Override
    public String toString()
    {
        // E.g. token "(", arity 2, terminator ")" prints "(2)".
        return getToken() + getArity() + getTerminator();
    }

    private final String terminator;

    private int arity;
}
