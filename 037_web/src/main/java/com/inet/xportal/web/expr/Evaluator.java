package com.inet.xportal.web.expr;

/**
 * Interface for evaluating {@link SyntaxTree} (formulas/expressions)
 *
 */
public interface Evaluator
{

    /**
     * registers a Java implemented function.
     *
     * @param name
     *            the name
     * @param fn
     *            the fn
     */
    void register(final String name, final EvalFunction fn);

    /**
     * Evaluate.
     *
     * @param expression
     *            the expression
     * @return the object
     */
    Object evaluate(String expression);

    /**
     * Evaluate.
     *
     * @param expression
     *            the expression
     * @return the object
     */
    Object evaluate(final SyntaxTree expression);

    /**
     * Value.
     *
     * @param tree
     *            the tree
     * @return the object
     */
    Object value(final Object tree);

    /**
     * Gets the value of the variable in the {@link Evaluator}'s context.
     *
     * @param var
     *            the var
     * @return the object
     */
    Object get(final Variable var);

    /**
     * Removes a variable in the {@link Evaluator}'s context.
     *
     * @param variable
     *            the variable
     */
    void remove(final Variable variable);

    /**
     * Sets the value of a variable in the {@link Evaluator}'s context.
     *
     * @param variable
     *            the variable
     * @param value
     *            the value
     */
    void set(final Variable variable, final Object value);

}
