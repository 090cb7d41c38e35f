/*
 * Runs MVEL expressions against a map of variables. Two methods run precompiled expressions taken
 * from ExpressionManager's cache, looked up either by source text or by id, while eval and compile
 * work on raw scripts.
 */
package com.inet.xportal.web.util;

import com.inet.xportal.web.cache.ExpressionManager;

import java.io.Serializable;
import java.util.Map;

import org.mvel2.MVEL;
import org.mvel2.optimizers.OptimizerFactory;

public class ExpressionUtil {

    public static Object executeExpression(String expression, Map<String, Object> contextmap) throws Exception {
        return MVEL.executeExpression(ExpressionManager.INSTANCE.getExpression(expression), contextmap);
    }

    public static Object executeExpressionByID(String id, Map<String, Object> contextmap) throws Exception {
        Serializable expression = ExpressionManager.INSTANCE.getExpressionByID(id);
        // An unknown id gives null, which cannot be told apart from an expression that evaluates
        // to null.
        if(expression != null) {
            return MVEL.executeExpression(expression, contextmap);
        }
        return null;
    }

    public static Object eval(String script, Map<String, Object> contextmap) {
        // The default optimizer is a JVM-wide MVEL setting; the second call replaces the first, so
        // the reflective optimizer applies to this call and to every later MVEL compilation.
        OptimizerFactory.setDefaultOptimizer("ASM");
        OptimizerFactory.setDefaultOptimizer("reflective");
        return MVEL.eval(script, contextmap);
    }

    public static Serializable compile(String script) {
        OptimizerFactory.setDefaultOptimizer("ASM");
        OptimizerFactory.setDefaultOptimizer("reflective");
        return MVEL.compileExpression(script);
    }
}
