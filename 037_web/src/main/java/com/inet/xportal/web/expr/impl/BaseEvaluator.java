/*
 * Evaluates expressions with parsington's tree evaluator and adds two things: a table of named
 * Java functions and a map of local variables. A call is caught in function() when its left side
 * is a variable token whose text names a registered function; any other call goes to the base
 * evaluator. Variable lookups check the local map first and then the base evaluator's variables.
 * Every set and remove changes only the local map.
 */
package com.inet.xportal.web.expr.impl;

import com.inet.xportal.web.expr.EvalFunction;
import com.inet.xportal.web.expr.Evaluator;
import com.inet.xportal.web.expr.ExprParser;
import com.inet.xportal.web.expr.SyntaxTree;
import com.inet.xportal.web.expr.Variable;

import java.util.HashMap;
import java.util.Map;

import org.scijava.parsington.eval.DefaultTreeEvaluator;

/**
 * Evaluator with the standard operators, its own variables, and Java functions registered by
 * name: a call <tt>NAME(args)</tt> of a registered name gets its arguments as given (a single
 * value, or the list of values), variables unresolved.
 */
public class BaseEvaluator extends DefaultTreeEvaluator implements Evaluator
{
    /**
     * Keyed by the exact token text of the call's name; registering a name a second time replaces
     * the earlier function.
     */
    private final Map<String, EvalFunction> functions = new HashMap<>();
    /**
     * Looked up with containsKey, so a variable set to null here still hides any value the base
     * evaluator has for that name.
     */
    private final Map<String, Object> vars = new HashMap<>();

    public BaseEvaluator(ExprParser parser)
    {
        super(parser);
    }

    @Override
    public void register(final String name, final EvalFunction fn)
    {
        functions.put(name, fn);
    }

    @Override
    public Object function(Object a, Object b)
    {
        if (a instanceof org.scijava.parsington.Variable) {
            // Only a variable token can name a function. An unregistered name, or any other kind
            // of left side, falls through to the base behaviour.
            EvalFunction fn = functions.get(((org.scijava.parsington.Variable) a).getToken());
            if (fn != null) {
                // Passes this evaluator along so the function can look up values in its argument
                // on its own.
                return fn.evaluation(this, b);
            }
        }
        return super.function(a, b);
    }

    @Override
    public Object evaluate(String expression)
    {
        // Parses with the parser given to the constructor, then evaluates the resulting tree.
        return evaluate(getParser().parseTree(expression));
    }

    @Override
    public Object evaluate(final SyntaxTree expression)
    {
        // The cast picks the base class's overload. Without it the call would resolve to this same
        // method and recurse forever.
        return evaluate((org.scijava.parsington.SyntaxTree) expression);
    }

    @Override
    public Object value(final Object tree)
    {
        return super.value(tree);
    }

    @Override
    public Object get(String name)
    {
        return vars.containsKey(name) ? vars.get(name) : super.get(name);
    }

    @Override
    public void set(String name, Object value)
    {
        // Writes only to the local map, never to the base evaluator's variables.
        vars.put(name, value);
    }

    @Override
    public void setAll(Map<? extends String, ? extends Object> map)
    {
        vars.putAll(map);
    }

    @Override
    public Object get(final Variable var)
    {
        // Goes through get(String), so a Variable and its token text resolve the same way.
        return get(var.getToken());
    }

    @Override
    public void remove(final Variable variable)
    {
        // Removes only the local entry. A name the base evaluator also knows still resolves
        // through get afterwards.
        vars.remove(variable.getToken());
    }

    @Override
    public void set(final Variable variable, final Object value)
    {
        set(variable.getToken(), value);
    }
}
