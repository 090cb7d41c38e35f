package com.inet.xportal.web.expr;

/**
 * The Evaluation Function definining output evaluation.
 *
 */
@FunctionalInterface
public interface EvalFunction {

    /**
     * Evaluation execution method.
     *
     * @param ev  the ev
     * @param evalParameter the eval parameter
     * @return the eval result
     */
    Object evaluation(final Evaluator ev, final Object evalParameter);

}
